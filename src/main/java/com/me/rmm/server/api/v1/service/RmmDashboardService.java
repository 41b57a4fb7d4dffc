/*
 * Fetches monitoring and device-count figures for the dashboard from remote product APIs and
 * reshapes the JSON replies into plain maps and lists. Each fetch method first resolves a product
 * id from a tag name, then fills request parameters or headers with the customer id, runs a named
 * API through RestAPI and converts a JSONObject reply into a map of counts. A missing product id,
 * an unexpected reply type or any exception is logged and turns into an empty map or list, so
 * callers cannot tell a failure from a result with no data. getDeviceByCategory calls the DC and
 * OpManager category counts one after the other and nests both results in one map.
 */
package com.me.rmm.server.api.v1.service;

import com.me.devicemanagement.framework.server.util.Utils;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmDashboardService {
    private static Logger logger = Logger.getLogger("RmmLogger");

    public HashMap<String, Long> getOpmActiveAlarmCount(Long opmCustomerID) {
        Object responseJSON;
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            if (productId == null) {
                logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
                return new HashMap<>();
            }
            RestAPI restAPI = new RestAPI();
            Properties params = new Properties();
            // The same customer id goes into both CustomerID and selCustomerID. Properties rejects
            // a null value, so a null id throws here; the catch below turns that into an empty
            // map.
            params.put("CustomerID", opmCustomerID);
            params.put("selCustomerID", opmCustomerID);
            responseJSON = restAPI.execute(productId, "OPM_ACTIVE_ALARM_COUNT_BY_SEVERITY", params, new Properties());
            // Any reply that is not a JSONObject skips conversion and falls through to the empty
            // map at the end.
            if(responseJSON instanceof JSONObject){
                Map<Object, Object> respDashboardService = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
                // Each value is turned into text and then into a long, e.g. {"Critical": 3}
                // becomes "Critical" -> 3L. A value such as 2.5 or a nested object throws
                // NumberFormatException, and the whole result becomes empty rather than partial.
                return (HashMap<String, Long>) respDashboardService.entrySet().stream()
                .collect(Collectors.toMap((a) -> {
                    return a.getKey().toString();
                }, (b) -> {
                    return Long.parseLong(b.getValue().toString());
                }));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting monitoring active alarm count by severity", e);
        }
        return new HashMap<>();
    }

    /**
     * Same flow as the alarm count, with an added classification parameter and a different API
     * name.
     */
    public HashMap<String, Long> getOpmDeviceBySeverity(Long opmCustomerID, String classification) {
        Object responseJSON;
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            if (productId == null) {
                logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
                return new HashMap<>();
            }
            RestAPI restAPI = new RestAPI();
            Properties params = new Properties();
            params.put("classification",classification);
            params.put("CustomerID", opmCustomerID);
            params.put("selCustomerID", opmCustomerID);
            responseJSON = restAPI.execute(productId, "OPM_DEVICE_COUNT_BY_SEVERITY", params, new Properties());
            if(responseJSON instanceof JSONObject){
                Map<Object, Object> deviceBySeverity = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
                return (HashMap<String, Long>) deviceBySeverity.entrySet().stream()
                .collect(Collectors.toMap((a) -> {
                    return a.getKey().toString();
                }, (b) -> {
                    return Long.parseLong(b.getValue().toString());
                }));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting monitoring device count by severity", e);
        }
        return new HashMap<>();
    }

    /**
     * The result always holds both keys, "DC" and "OpManager", even when a lookup failed, because
     * each helper returns an empty map instead of throwing.
     */
    public HashMap<String, Object> getDeviceByCategory(Long dcCustomerID, Long opmCustomerID, String classification) {
        Map<String, Long> dcCount = getDcDeviceCountByCategory(dcCustomerID);
        Map<String, Long> opmCount = getOpmDeviceCountByCategory(opmCustomerID, classification);
        return new HashMap<String, Object>() {
            {
                put("DC", dcCount);
                put("OpManager",opmCount);
            }
        };
    }

    /**
     * Unlike the OpManager methods, the DC call sends the customer id as the headers X-Customer
     * and customer_id and sends empty body parameters. customerID.toString() throws on a null id,
     * which the catch turns into an empty map.
     */
    public HashMap<String, Long> getDcDeviceCountByCategory(Long customerID) {
        Object responseJSON;
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("DC");
            if (productId == null) {
                logger.log(Level.SEVERE, "ProductID is null for tagname - DC");
                return new HashMap<>();
            }
            RestAPI restAPI = new RestAPI();
            Properties param = new Properties();
            Properties header = new Properties();
            header.put("X-Customer",customerID.toString());
            header.put("customer_id",customerID.toString());
            param.put("customer_id",customerID.toString());
            responseJSON = restAPI.execute(productId, "DEVICE_COUNT_BY_CATEGORY", new Properties(), header);
            if (responseJSON instanceof JSONObject) {
                Map<Object, Object> map = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
                return (HashMap<String, Long>) map.entrySet().stream()
                .collect(Collectors.toMap((a) -> {
                    return a.getKey().toString();
                }, (b) -> {
                    return Long.parseLong(b.getValue().toString());
                }));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting DC device count by category", e);
        }
        return new HashMap<>();
    }

    /**
     * Uses the same API name as the DC count, but resolved under the OpManager product id and sent
     * with body parameters instead of headers.
     */
    public HashMap<String, Long> getOpmDeviceCountByCategory(Long opmCustomerID, String classification) {
        Object responseJSON;
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            if (productId == null) {
                logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
                return new HashMap<>();
            }
            RestAPI restAPI = new RestAPI();
            Properties params = new Properties();
            params.put("classification",classification);
            params.put("CustomerID", opmCustomerID);
            params.put("selCustomerID", opmCustomerID);
            responseJSON = restAPI.execute(productId, "DEVICE_COUNT_BY_CATEGORY", params, new Properties());
            if(responseJSON instanceof JSONObject){
                Map<Object, Object> map = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
                return (HashMap<String, Long>) map.entrySet().stream()
                .collect(Collectors.toMap((a) -> {
                    return a.getKey().toString();
                }, (b) -> {
                    return Long.parseLong(b.getValue().toString());
                }));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting monitoring device count by category", e);
        }
        return new HashMap<>();
    }

    /**
     * Builds one entry per remote office that has a PRIMARY server, with its last contact time,
     * name and server status.
     */
    public List<Map> getOpmProbeLastContactTime(Long opmCustomerID) {
        Object responseJSON;
        Map<String, Object> result = new HashMap<>();
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            if (productId == null) {
                logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
                return new ArrayList<>();
            }
            RestAPI restAPI = new RestAPI();
            Properties params = new Properties();
            params.put("CustomerID", opmCustomerID);
            params.put("selCustomerID", opmCustomerID);
            responseJSON = restAPI.execute(productId, "LIST_REMOTE_OFFICE", params, new Properties());

            // A JSONObject reply is treated as an error report: when the check returns "Failed" it
            // is logged. In every JSONObject case the method still ends with an empty list.
            if((responseJSON instanceof JSONObject) && RmmApiErrorHandling.apiResponseCheck(productId, responseJSON).equals("Failed")) {
                logger.log(Level.SEVERE,"Monitoring - list probe error - "+responseJSON);
            }
            else if ( responseJSON instanceof JSONArray) {
                // Each array element is expected to be a map whose "PRIMARY" entry is itself a map
                // describing the primary server.
                List<Map<String, Map>> list = (List)CommonUtil.jsonArrayToList((JSONArray) responseJSON);
                // Elements with no "PRIMARY" entry, or an empty one, are dropped, so the list can
                // be shorter than the reply array.
                return list.stream()
                .filter(e -> e.containsKey("PRIMARY") && !e.get("PRIMARY").isEmpty())
                .map(e -> e.get("PRIMARY"))
                .map(e -> {
                    Map<String, Object> map = new HashMap<>();
                    // A missing lastContactTimeInMillis defaults to "0". Zero yields an empty
                    // lastContact string instead of a formatted time, e.g. null -> "0" -> 0 -> "".
                    Long lastContactTimeInMillis = Long.parseLong(Optional.ofNullable(e.get("lastContactTimeInMillis"))
                    .orElse("0").toString());
                    String dateString = (lastContactTimeInMillis != 0) ? Utils.getTime(lastContactTimeInMillis) : "";
                    map.put("lastContact",dateString);
                    map.put("roName",e.get("name"));
                    map.put("serverStatus",e.get("serverStatus"));
                    return map;
                })
                .collect(Collectors.toList());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting monitoring last contact time", e);
        }
        return new ArrayList<>();
    }

}
