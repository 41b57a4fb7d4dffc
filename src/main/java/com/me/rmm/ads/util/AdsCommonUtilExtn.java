package com.me.rmm.ads.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceImpl;
import com.adventnet.persistence.Row;
import com.me.rmm.util.DBUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AdsCommonUtilExtn extends com.manageengine.ads.fw.util.CommonUtil {
    private static Logger logger = Logger.getLogger("RmmLogger");

    public static Persistence getPersistence() {
        return PersistenceImpl.getInstance();
    }

    public static String getProductName(Long productId) {
        Row product = getRow("ADSProducts", "PRODUCT_ID", productId);
        return product == null ? null : (String) product.get("PRODUCT_NAME");
    }

    public static Long getProductIdByTagName(String tagName) {
        Row product = getRow("ADSProducts", "TAG_NAME", tagName);
        return product == null ? null : (Long) product.get("PRODUCT_ID");
    }

    // integrated products (enabled, not custom apps, with an address) in priority order; a fresh map each call
    public static Map<Long, Object> getAllIntegratedProductIdTagName() {
        Map<Long, Object> idTagNames = new LinkedHashMap<>();
        for (Row product : getRows("ADSProducts", null)) {
            if (isIntegrated(product)) {
                idTagNames.put((Long) product.get("PRODUCT_ID"), product.get("TAG_NAME"));
            }
        }
        return idTagNames;
    }

    public static String getParentTagName() {
        return getProductTagName(getParentProductId());
    }

    // the product this server runs as: the parent product
    public static String getProductTagName() {
        return getParentTagName();
    }

    // licence component name -> product name
    public static JSONObject getLicenseComponents() {
        JSONObject components = new JSONObject();
        for (Row product : getRows("ADSProducts", null)) {
            if (product.get("COMPONENT_NAME") != null) {
                components.put((String) product.get("COMPONENT_NAME"), product.get("PRODUCT_NAME"));
            }
        }
        return components;
    }

    public static boolean isProductIntegrated(String productName) {
        Row product = getRow("ADSProducts", "PRODUCT_NAME", productName);
        return product != null && isIntegrated(product);
    }

    public static JSONObject getADSProductDetails(String productName) {
        Row product = getRow("ADSProducts", "PRODUCT_NAME", productName);
        return product == null ? null : getProductJSON(product);
    }

    public static String getProductURL(Long productId) {
        Row details = getRow("ADSProductDetails", "PRODUCT_ID", productId);
        return details == null ? null : constructURL((String) details.get("PROTOCOL"), (String) details.get("HOST"), (Integer) details.get("PORT"));
    }

    public static String getProductParamValue(Long productId, String paramName) {
        try {
            Criteria criteria = new Criteria(new Column("ADSProductParams", "PRODUCT_ID"), productId, QueryConstants.EQUAL)
                    .and(new Criteria(new Column("ADSProductParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            return (String) DBUtil.getColumnValue("ADSProductParams", "PARAM_VALUE", criteria);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in reading product param " + paramName, e);
            return null;
        }
    }

    public static String constructURL(String protocol, String host, Integer port) {
        return protocol + "://" + host + ":" + port;
    }

    // context and path start with "/" (ADSProductAPIs.API_URL, HOME_URI_FOR_LEFT_PANE); null means none
    public static String constructURL(String protocol, String host, Integer port, String context, String path) {
        return constructURL(protocol, host, port) + (context == null ? "" : context) + (path == null ? "" : path);
    }

    private static boolean isIntegrated(Row product) {
        return Boolean.TRUE.equals(product.get("IS_ENABLED")) && !Boolean.TRUE.equals(product.get("IS_CUSTOM_APP"))
                && getRow("ADSProductDetails", "PRODUCT_ID", product.get("PRODUCT_ID")) != null;
    }
}
