package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.rmm.util.DBUtil;

import java.util.Properties;

import org.json.JSONObject;

public class RestAPIUtil {

    // API_ID of the product's API, null when the product has no such API
    public static Long getAPIId(Long productId, String apiName) throws Exception {
        Criteria criteria = new Criteria(new Column("ADSProductAPIs", "PRODUCT_ID"), productId, QueryConstants.EQUAL)
                .and(new Criteria(new Column("ADSProductAPIs", "API_NAME"), apiName, QueryConstants.EQUAL));
        return (Long) DBUtil.getColumnValue("ADSProductAPIs", "API_ID", criteria);
    }

    // the API's standard headers (ADSProductAPIs.HEADERS, a JSON object), a fresh Properties each call
    public static Properties getAPIHeaders(Long apiId) throws Exception {
        Properties headers = new Properties();
        Object json = DBUtil.getColumnValue("ADSProductAPIs", "HEADERS", new Criteria(new Column("ADSProductAPIs", "API_ID"), apiId, QueryConstants.EQUAL));
        if (json != null && !json.toString().trim().isEmpty()) {
            headers.putAll(new JSONObject(json.toString()).toMap());
        }
        return headers;
    }

    public static boolean checkApiExists(Long productId, String apiName) throws Exception {
        return getAPIId(productId, apiName) != null;
    }
}
