package com.me.rmm.server.api.v1.service;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.rmm.server.dao.RoleManagementDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class RoleManagementService {
    private static Logger logger = Logger.getLogger("RmmLogger");
    private RoleManagementDao roleManagementDao = new RoleManagementDao();

    /** The RMM roles of the signed-in user, i.e. those mapped to the user's user-management role. */
    public List getRmmRoles(DCUser dcUser) throws DCAPIException {
        List<Map<String, Object>> roles = new ArrayList<>();
        try {
            Long umRoleId = DCCoreUserHandler.getRoleIdForUser(dcUser.getLoginID());
            DataObject rolesDO = roleManagementDao.getRmmRoleByUMRoleId(umRoleId);
            Iterator rows = rolesDO.getRows("RmmRole");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Map<String, Object> role = new LinkedHashMap<>();
                role.put("rmmRoleID", row.get("RMM_ROLE_ID"));
                role.put("rmmRoleName", row.get("RMM_ROLE_NAME"));
                role.put("description", I18N.getMsg((String) row.get("DESCRIPTION")));
                role.put("umRoleID", umRoleId);
                role.put("umRoleName", rolesDO.getFirstRow("UMRole").get("UM_ROLE_NAME"));
                roles.add(role);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting RMM roles of user " + dcUser.getName(), e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return roles;
    }
}
