package com.me.dcop.uac.api.v1.service;

import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.onpremise.server.creator.CreatorDataPost;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.service.TFAServiceImpl;
import com.me.ems.onpremise.uac.api.v1.service.factory.TFAService;
import com.me.rmm.common.RmmProductLoader;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RMMTFAServiceImpl extends TFAServiceImpl implements TFAService {
    protected static Logger logger = Logger.getLogger("UserManagementLogger");

    @Override
    public void postTfaDisablingDataToCreator(Map tfaExtensionDetail, String userName) throws Exception {
        logger.log(Level.INFO, "RMM : postTfaDisablingDataToCreator() action method called...!");
        JSONObject inputData = new JSONObject();
        inputData.put("Name", (String) tfaExtensionDetail.get("name"));
        inputData.put("Email", (String) tfaExtensionDetail.get("email"));
        inputData.put("CISOMail", (String) tfaExtensionDetail.get("cisoMail"));
        inputData.put("ContactNo", (String) tfaExtensionDetail.get("contactNum"));
        inputData.put("Reason", getTfaPermanentDisablingReason((String) tfaExtensionDetail.get("reason")));
        inputData.put("Comments", (String) (tfaExtensionDetail.get("comments") != null ? tfaExtensionDetail.get("comments") : ""));
        inputData.put("Type", (String) tfaExtensionDetail.get("type"));
        inputData.put("DisablingKey", (String) tfaExtensionDetail.get("tfaDisablingKey"));
        inputData.put("ProductName", RmmProductLoader.getInstance().getValue("rmm_productcode").toString());

        String creatorPostUrl = "https://creatorapp.zohopublic.com/publishapi/v2/sample-account/ems-security-management/form/TFADisableForm?privatelink=PRIVATE_LINK_PLACEHOLDER";
        Properties proxyDetails = CreatorDataPost.getProxyProps("https://creatorapp.zohopublic.com");
        JSONObject creatorResponse = CreatorDataPost.getCreatorResponse(creatorPostUrl, proxyDetails, new JSONObject().put("data", inputData));
        if (creatorResponse != null && (int) creatorResponse.get("code") == 3000) {
            logger.log(Level.INFO, "TFA Permanent Disable data submitted successfully to creator");
            DCEventLogUtil.getInstance().addEvent(715, userName, null, "ems.tfa.disable_to_creator_success_eventlog", null, true);
        } else {
            logger.log(Level.WARNING, "Error while submitting TFA Permanent Disable data to creator. " + creatorResponse);
            DCEventLogUtil.getInstance().addEvent(715, userName, null, "ems.tfa.disable_to_creator_failure_eventlog", null, true);
            throw new APIException(Response.Status.SERVICE_UNAVAILABLE, "TFA003", "ems.tfa.disable_to_creator_failure_errorlog");
        }
    }

    private String getTfaPermanentDisablingReason(String disablingReason) {
        switch (disablingReason) {
            case "1":
                return "The server web console access is restricted to internal network only";
            case "2":
                return "Enabled SAML authentication for the product users";
            case "3":
                return "Need more time to implement 2FA in my organization";
            case "4":
                return "The product does not support the 2FA mode used in my organization";
            default:
                return "Others";
        }
    }
}
