/*
 * Stores named settings as one JSON object per row of the RmmSettings table, keyed by
 * SETTING_NAME. Both public methods look the row up through getDO. Reads turn the stored text back
 * into a map. Writes either change the existing row or add a new one, then persist the data
 * object.
 */
package com.me.rmm.util.settings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;

public class RMMSettingsUtil {

    /**
     * Treats a null or row-less data object as a setting that is not stored.
     */
    static Predicate<DataObject> isNonEmptyDO = dataObject -> (dataObject != null && !dataObject.isEmpty());

    public static Map<String, Object> getSettingsAsMap(String settingName) throws DataAccessException {
        Map<String, Object> settings = new HashMap<>();
        var dataObj = getDO(settingName);
        // With no stored row, the caller gets an empty, modifiable map rather than null.
        if (isNonEmptyDO.test(dataObj)) {
            var row = dataObj.getFirstRow("RmmSettings");

            var value = (String) row.get("SETTING_VALUE");
            // Through toMap, nested JSON objects and arrays come back as nested maps and lists.
            settings = new JSONObject(value).toMap();
        }
        return settings;
    }

    public static void addOrUpdateSettings(String settingName, Map<String, Object> settingValue)
            throws DataAccessException {
        var dataObject = getDO(settingName);
        var jsonValue = new JSONObject(settingValue);

        if (isNonEmptyDO.test(dataObject)) {

            // Only the first matching row is changed; any further rows with the same name are left
            // as they are.
            var row = dataObject.getFirstRow("RmmSettings");
            row.set("SETTING_VALUE", jsonValue);
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            dataObject.updateRow(row);
        } else {
            var row = new Row("RmmSettings");
            row.set("SETTING_NAME", settingName);
            row.set("SETTING_VALUE", jsonValue);
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
        }

        // Nothing reaches the database until this update call, on both the update and the insert
        // path.
        AdsCommonUtilExtn.getPersistence().update(dataObject);
    }

    private static DataObject getDO(String settingName) throws DataAccessException {
        var criteria = new Criteria(Column.getColumn("RmmSettings", "SETTING_NAME"), settingName, QueryConstants.EQUAL);
        return AdsCommonUtilExtn.getPersistence().get("RmmSettings", criteria);
    }
}
