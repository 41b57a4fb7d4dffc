// Stand-in for the maker's ADS framework CommonUtil (not the real framework): product facts read from the ADS tables.
package com.manageengine.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceImpl;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CommonUtil {
    private static final String[] PRODUCT_COLUMNS = {"PRODUCT_ID", "PRODUCT_NAME", "TAG_NAME", "COMPONENT_NAME", "PRIORITY_ID",
            "IS_PARENT", "IS_CUSTOM_APP", "IS_ENABLED", "DISPLAY_NAME", "ICON_DISPLAY_NAME"};

    public static Long getParentProductId() {
        Row row = getRow("ADSProducts", "IS_PARENT", Boolean.TRUE);
        return row == null ? null : (Long) row.get("PRODUCT_ID");
    }

    public static String getProductTagName(Long productId) {
        Row row = getRow("ADSProducts", "PRODUCT_ID", productId);
        return row == null ? null : (String) row.get("TAG_NAME");
    }

    /** Rows of an ADS table (all when criteria is null), products in PRIORITY_ID order. */
    public static List<Row> getRows(String tableName, Criteria criteria) {
        List<Row> rows = new ArrayList<>();
        try {
            DataObject dataObject = persistence().get(tableName, criteria);
            Iterator it = dataObject.isEmpty() ? rows.iterator() : dataObject.getRows(tableName);
            it.forEachRemaining(row -> rows.add((Row) row));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + tableName, e);
        }
        if (tableName.equals("ADSProducts")) {
            rows.sort(Comparator.comparing(row -> (Long) row.get("PRIORITY_ID")));
        }
        return rows;
    }

    public static Row getRow(String tableName, String columnName, Object value) {
        List<Row> rows = getRows(tableName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** One product as the framework describes it: its ADSProducts columns, its address and whether it is integrated. */
    public static JSONObject getProductJSON(Row product) {
        JSONObject json = new JSONObject();
        for (String column : PRODUCT_COLUMNS) {
            json.put(column, product.get(column));
        }
        Row details = getRow("ADSProductDetails", "PRODUCT_ID", product.get("PRODUCT_ID"));
        if (details != null) {
            json.put("INTEGRATED_PRODUCT_NAME", details.get("INTEGRATED_PRODUCT_NAME"));
            json.put("PROTOCOL", details.get("PROTOCOL"));
            json.put("HOST", details.get("HOST"));
            json.put("PORT", details.get("PORT"));
        }
        json.put("IS_INTEGRATED", details != null);
        return json;
    }

    private static Persistence persistence() {
        return PersistenceImpl.getInstance();
    }
}
