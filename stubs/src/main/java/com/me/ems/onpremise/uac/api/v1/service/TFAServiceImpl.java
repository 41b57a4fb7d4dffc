// Stand-in for the maker's two-factor service (not the real framework): sends the disable request form to the (stood-in) Creator form service.
package com.me.ems.onpremise.uac.api.v1.service;

import com.me.devicemanagement.onpremise.server.creator.CreatorDataPost;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.service.factory.TFAService;
import java.util.Map;
import javax.ws.rs.core.Response;
import org.json.JSONObject;

public class TFAServiceImpl implements TFAService {
    private static final String FORM_URL = "https://creatorapp.zohopublic.com/publishapi/v2/ems-security-management/form/TFADisableForm";

    public TFAServiceImpl() {}

    public void postTfaDisablingDataToCreator(Map tfaExtensionDetail, String userName) throws Exception {
        JSONObject data = new JSONObject(tfaExtensionDetail).put("UserName", userName);
        JSONObject response = CreatorDataPost.getCreatorResponse(FORM_URL, CreatorDataPost.getProxyProps(FORM_URL), new JSONObject().put("data", data));
        if (response == null || response.optInt("code") != 3000) {
            throw new APIException(Response.Status.SERVICE_UNAVAILABLE, "TFA003", "ems.tfa.disable_to_creator_failure_errorlog");
        }
    }
}
