// Stand-in for the maker's DCCoreUserHandler (not the real framework): UM role id of a login (UsersRoleMapping), the current login, role checks.
package com.adventnet.sym.server.authentication;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class DCCoreUserHandler {
    public static Long getRoleIdForUser(Long loginId) throws DataAccessException {
        try {
            String id = SyMUtil.value(SyMUtil.query("SELECT \"UM_ROLE_ID\" FROM \"UsersRoleMapping\" WHERE \"LOGIN_ID\" = ?", loginId));
            return id == null ? null : Long.valueOf(id);
        } catch (IllegalStateException e) {
            throw new DataAccessException("Cannot read the role of login " + loginId, e);
        }
    }

    public static Long getLoginId() { return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(); }

    public static boolean isUserInRole(Long loginId, String roleName) {
        try {
            return DMUserHandler.isUserInRole(loginId, roleName);
        } catch (Exception e) {
            return false;
        }
    }
}
