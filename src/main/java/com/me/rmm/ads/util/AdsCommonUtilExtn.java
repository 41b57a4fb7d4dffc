package com.me.rmm.ads.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceImpl;
import com.adventnet.persistence.Row;
import com.me.rmm.util.DBUtil;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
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
        Row product = product("PRODUCT_ID", productId);
        return product == null ? null : (String) product.get("PRODUCT_NAME");
    }

    public static Long getProductIdByTagName(String tagName) {
        Row product = product("TAG_NAME", tagName);
        return product == null ? null : (Long) product.get("PRODUCT_ID");
    }

    // integrated products (enabled, not custom apps, with an address) in priority order; a fresh map each call
    public static Map<Long, Object> getAllIntegratedProductIdTagName() {
        Map<Long, Object> idTagNames = new LinkedHashMap<>();
        for (Row product : products()) {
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
        try {
            for (Row product : products()) {
                if (product.get("COMPONENT_NAME") != null && !Boolean.TRUE.equals(product.get("IS_CUSTOM_APP"))) {
                    components.put((String) product.get("COMPONENT_NAME"), product.get("PRODUCT_NAME"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in reading licence components", e);
        }
        return components;
    }

    public static boolean isProductIntegrated(String productName) {
        Row product = product("PRODUCT_NAME", productName);
        return product != null && isIntegrated(product);
    }

    public static JSONObject getADSProductDetails(String productName) {
        Row product = product("PRODUCT_NAME", productName);
        if (product == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String column : new String[]{"PRODUCT_ID", "PRODUCT_NAME", "TAG_NAME", "COMPONENT_NAME", "PRIORITY_ID", "IS_PARENT", "IS_CUSTOM_APP", "IS_ENABLED", "DISPLAY_NAME"}) {
            json.put(column, product.get(column));
        }
        return json;
    }

    public static String getProductURL(Long productId) {
        Row details = details(productId);
        return details == null ? null : constructURL((String) details.get("PROTOCOL"), (String) details.get("HOST"), (Integer) details.get("PORT"));
    }

    public static String getProductParamValue(Long productId, String paramName) {
        try {
            Criteria criteria = new Criteria(new Column("ADSProductParams", "PRODUCT_ID"), productId, 0)
                    .and(new Criteria(new Column("ADSProductParams", "PARAM_NAME"), paramName, 0));
            return (String) DBUtil.getColumnValue("ADSProductParams", "PARAM_VALUE", criteria);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in reading product param " + paramName, e);
            return null;
        }
    }

    public static String constructURL(String protocol, String host, Integer port) {
        return protocol + "://" + host + ":" + port;
    }

    public static String constructURL(String protocol, String host, Integer port, String context, String path) {
        StringBuilder url = new StringBuilder(constructURL(protocol, host, port));
        for (String part : new String[]{context, path}) {
            if (part != null && !part.isEmpty()) {
                url.append(part.startsWith("/") ? "" : "/").append(part);
            }
        }
        return url.toString();
    }

    private static List<Row> products() {
        List<Row> products = rows("ADSProducts", null);
        products.sort(Comparator.comparing(row -> (Long) row.get("PRIORITY_ID")));
        return products;
    }

    private static Row product(String columnName, Object value) {
        List<Row> rows = rows("ADSProducts", new Criteria(new Column("ADSProducts", columnName), value, 0));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Row details(Long productId) {
        List<Row> rows = rows("ADSProductDetails", new Criteria(new Column("ADSProductDetails", "PRODUCT_ID"), productId, 0));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Row> rows(String tableName, Criteria criteria) {
        try {
            return DBUtil.getRows(tableName, criteria);
        } catch (DataAccessException e) {
            throw new IllegalStateException("Cannot read " + tableName, e);
        }
    }

    private static boolean isIntegrated(Row product) {
        return Boolean.TRUE.equals(product.get("IS_ENABLED")) && !Boolean.TRUE.equals(product.get("IS_CUSTOM_APP"))
                && details((Long) product.get("PRODUCT_ID")) != null;
    }
}
