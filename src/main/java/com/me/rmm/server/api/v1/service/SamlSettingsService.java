/*
 * Saves SAML settings on the parent product's remote API, but only when insecure communication is
 * disabled and no HTTPS restart is pending. A failed remote reply becomes a BAD_REQUEST
 * DCAPIException that carries the reply's errorCode and errorMsg, falling back to 1112011 and a
 * fixed message. A successful reply is returned as a map.
 */
package com.me.rmm.server.api.v1.service;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class SamlSettingsService {
    private static Logger logger = Logger.getLogger("RmmLogger");

     public Map<String, Object> rmmSaveSamlSettings(HttpServletRequest request,Map samlDetails) throws DCAPIException {
        Map<String, Object> returnMap = new HashMap<>();
        // This lookup is outside the try, so an exception here reaches the caller unwrapped rather
        // than as a DCAPIException.
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            // An absent system property parses to false, so only an explicit "true" blocks the
            // save while a restart is pending.
            Boolean isHTTPSRestartRequired = Boolean.parseBoolean(System.getProperty("showInsecureCommRestartMsg"));
            // The HTTPS requirement is checked before the pending restart, so when both apply the
            // client gets rmm.admin.https_required.
            if(!EnforceSecurePortUtil.isInsecureCommDisabled()) {
                throw new DCAPIException(Response.Status.BAD_REQUEST,
                        1112011L,
                        "rmm.admin.https_required",
                        new String[0]);
            } else if (isHTTPSRestartRequired) {
                throw new DCAPIException(Response.Status.BAD_REQUEST,
                        1112011L,
                        "rmm.admin.https_restart",
                        new String[0]);
            }

            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            reqParams.putAll(samlDetails);

            Long apiId = RestAPIUtil.getAPIId(parentProductId, "SAVE_SAML_SETTINGS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);

            Object responseJSON = restAPI.execute(parentProductId,apiId,reqParams, headerProps, true);

            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            // A null check result counts as failure as well as "Failed". The cast assumes the
            // error reply is a JSONObject; any other type throws ClassCastException and ends in
            // the generic error below.
            if(responseCheck == null || responseCheck.equals("Failed")) {
                JSONObject jsonObject = (JSONObject) responseJSON;
                logger.log(Level.SEVERE, "Error in SAML update :: {0}", jsonObject);
                // When the reply includes referenceURI, it is passed into the exception through
                // the constructor that accepts it; otherwise the plain code-and-message form is
                // used.
                if(jsonObject.has("referenceURI")) {
                    throw new DCAPIException(Response.Status.BAD_REQUEST,
                            jsonObject.getString("referenceURI"),
                            jsonObject.optLong("errorCode", 1112011L),
                            jsonObject.optString("errorMsg", "Error in saving SAML settings for the parent product"),
                            new String[0]);
                }
                throw new DCAPIException(Response.Status.BAD_REQUEST,
                        jsonObject.optLong("errorCode", 1112011L),
                        jsonObject.optString("errorMsg", "Error in saving SAML settings for the parent product"),
                        new String[0]);
            } else {
                returnMap = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
            }

        } catch (DCAPIException dce) {
            throw dce;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in saving SAML settings for product :: " + AdsCommonUtilExtn.getProductName(parentProductId) , e);
            // Any other failure becomes a DCAPIException with code 1112011, a fixed message and
            // the cause's localized message as arguments.
            throw new DCAPIException(1112011L,
                "Error",
                new String[]{"Error in saving SAML settings for the parent product",e.getLocalizedMessage()});
        }
        return returnMap;
    }
}
