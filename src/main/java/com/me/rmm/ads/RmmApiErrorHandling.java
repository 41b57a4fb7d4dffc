package com.me.rmm.ads;

import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmApiErrorHandling {
    private static Logger logger = Logger.getLogger("RmmLogger");

    // "Success" for a product's answer, "Failed" for its error answer (with an errorCode), null for no answer
    public static String apiResponseCheck(Long productId, Object response) throws Exception {
        if (response == null || response.toString().isEmpty() || "ConnectionTimedOut".equals(response)) {
            logger.log(Level.WARNING, "No answer from product :: {0}", AdsCommonUtilExtn.getProductName(productId));
            return null;
        }
        if (response instanceof JSONArray) {
            return "Success";
        }
        if (response instanceof JSONObject) {
            return ((JSONObject) response).has("errorCode") ? "Failed" : "Success";
        }
        logger.log(Level.WARNING, "Unexpected answer from product {0} :: {1}", new Object[]{AdsCommonUtilExtn.getProductName(productId), response});
        return "Failed";
    }
}
