// Stand-in for the maker's ADS jump-to handler (not the real framework): product settings from the ADS tables, keyed by PRIORITY_ID; a real connection test.
package com.manageengine.ads.fw.util.jumpto;

import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.util.CommonUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JumpToHandler {

    /** Settings of the named product (all products when null), keyed by PRIORITY_ID. */
    public static JSONObject getProductSettings(String productName, Object arg1, boolean arg2, boolean arg3, boolean arg4) throws Exception {
        JSONObject settings = new JSONObject();
        for (Row product : CommonUtil.getRows("ADSProducts", null)) {
            if (!Boolean.TRUE.equals(product.get("IS_CUSTOM_APP")) && (productName == null || productName.equals(product.get("PRODUCT_NAME")))) {
                settings.put(product.get("PRIORITY_ID").toString(), CommonUtil.getProductJSON(product));
            }
        }
        return settings;
    }

    public static JSONObject getProductSettingsWOPC() throws Exception {
        return getProductSettings(null, null, false, false, false);
    }

    public static JSONObject getProductSettingsWOC(Object arg0) throws Exception {
        return getProductSettings(null, null, false, false, false);
    }

    /** Whether anything answers HTTP at the URL within the time. */
    public static boolean testConnection(String url, int timeoutMillis) throws Exception {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
