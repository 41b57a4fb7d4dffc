package com.me.rmm.ads.util;

import com.adventnet.persistence.Persistence;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class AdsCommonUtilExtn {
    public static Persistence getPersistence() { return null; }
    public static Long getParentProductId() { return null; }
    public static String getProductName(Long productId) { return null; }
    public static Long getProductIdByTagName(String tagName) { return null; }
    public static Map<Long, Object> getAllIntegratedProductIdTagName() { return null; }
    public static String getParentTagName() { return null; }
    public static String getProductTagName() { return null; }
    public static String getProductTagName(Long productId) { return null; }
    public static JSONObject getLicenseComponents() { return null; }
    public static boolean isProductIntegrated(String productName) { return false; }
    public static JSONObject getADSProductDetails(String productName) { return null; }
    public static String getProductURL(Long productId) { return null; }
    public static String getProductParamValue(Long productId, String paramName) { return null; }
    public static String constructURL(String protocol, String host, Integer port) { return null; }
    public static String constructURL(String protocol, String host, Integer port, String context, String path) { return null; }
}
