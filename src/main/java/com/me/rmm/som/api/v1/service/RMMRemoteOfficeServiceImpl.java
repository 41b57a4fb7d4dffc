/*
 * Extends the base remote office service so that the office map returned for a customer also
 * carries an islinuxEnabled flag read from the cached agent settings.
 */
package com.me.rmm.som.api.v1.service;

import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.som.api.v1.service.RemoteOfficeServiceImpl;
import com.me.dc.som.factory.RemoteOfficeService;

import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class RMMRemoteOfficeServiceImpl extends RemoteOfficeServiceImpl implements RemoteOfficeService {
    @Override
    public Map getRemoteOffice(Long remoteOfficeID, Long userID, Long customerID) {
        try {
            Map remoteOffice = super.getRemoteOffice(remoteOfficeID, userID, customerID);
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            // Only the exact string "true" gives true, and any other value gives false. An
            // exception here or in the base lookup is turned into a 500 error response that
            // carries its message.
            boolean islinuxEnabled = (agentSettingsUtil.getLinuxSettingsfromCache(customerID)).equals("true");
            remoteOffice.put("islinuxEnabled", islinuxEnabled);
            return remoteOffice;
        } catch (Exception e) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR, e.getMessage(), new String[0]));
        }

    }
}
