/*
 * Passes integration settings requests for the parent product on to that product's remote API and
 * returns its reply. Each call looks up an API id by name through RestAPIUtil, takes that API's
 * headers and runs it through RestAPI. The three write methods turn any exception into a
 * DCAPIException and run RmmDbSyncUtil.dbSyncWithSubscribers in a finally block, so the sync
 * happens after success and after failure alike. The read method merges remote UEM features with
 * locally stored OPM settings and only logs its errors.
 */
package com.me.rmm.server.api.v1.service;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RmmIntegrationService {

    private static Logger logger = Logger.getLogger("RmmLogger");

    /**
     * Copying postData into Properties throws on a null key or value, which surfaces as a
     * DCAPIException.
     */
    public Map<String,Object> updateApplicationSettings(Map postData) throws DCAPIException {
        try{
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Properties reqParams = new Properties();
            reqParams.putAll(postData);

            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId,
                                              "VALIDATE_SDP_MSP");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            Object response = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true);
            // A JSONObject reply is returned as a map. The text "ConnectionTimedOut" is replaced
            // by an error map with errorCode "110004" and an empty serverStatus. Any other reply
            // falls through to an empty map, and a null reply throws on equals and becomes a
            // DCAPIException.
            if(response instanceof JSONObject){
                return ((JSONObject) response).toMap();
            }
            else if(response.equals("ConnectionTimedOut")){
                Map<String,Object> responseJSON = new HashMap<>();
                responseJSON.put("serverStatus","");
                responseJSON.put("errorCode","110004");
                return responseJSON;
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Error updating UEM-SDP integration application settings",e);
            throw new DCAPIException(e);
        }
        finally{
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
        return new HashMap<>();
    }

    /**
     * Errors are only logged, so the returned object can be empty or hold uemFeatures without
     * opmFeatures when the remote call succeeded and the local settings read failed.
     */
    public JSONObject getAppFeatureSettings() {
        JSONObject response = new JSONObject();
        try{
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId,
                                              "GET_SDP_FEATURES");
            Object uemResponse = restAPI.execute(parentProductId, apiId, new Properties(), new Properties());
            response.put("uemFeatures",uemResponse);
            response.put("opmFeatures",RMMSettingsUtil.getSettingsAsMap("OPM_SDP_SETTINGS"));
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Error getting application features",e);
        }
        return response;
    }

    /**
     * Expects postData to hold both a uemFeatures map and an opmFeatures map. A missing
     * uemFeatures throws and becomes a DCAPIException.
     */
    public String updateAppFeatureSettings(Map postData) throws DCAPIException {
        String response = null;
        try{
            Map uemFeatures = (Map) postData.get("uemFeatures");
            // This changes the caller's uemFeatures map in place, so templateEnabled is always
            // sent as false whatever the client posted.
            uemFeatures.put("templateEnabled",false);
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Properties reqParams = new Properties();
            reqParams.putAll(uemFeatures);

            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId,
                                              "SAVE_SDP_FEATURES");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            response = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true).toString();

            // Local OPM settings are saved only after the remote save returns. If the remote call
            // throws, they stay unchanged, while the subscriber sync still runs.
            RMMSettingsUtil.addOrUpdateSettings("OPM_SDP_SETTINGS", (Map) postData.get("opmFeatures"));
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Error updating integration application features",e);
            throw new DCAPIException(e);
        }
        finally{
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
        return response;
    }

    /**
     * Forwards postData to the reset API and returns the reply as text. A null reply throws on
     * toString and becomes a DCAPIException.
     */
    public String resetAppSettings(Map postData) throws DCAPIException {
        String response = null;
        try{
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Properties reqParams = new Properties();
            reqParams.putAll(postData);

            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId,
                                              "RESET_SDP_SETTINGS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            response = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true).toString();
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Error resetting integration settings",e);
            throw new DCAPIException(e);
        }
        finally{
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
        return response;
    }
}
