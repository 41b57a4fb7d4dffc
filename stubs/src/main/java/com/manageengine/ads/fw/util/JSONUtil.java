// Stand-in for the maker's ADS JSON helper (not the real framework): one JSON object per row of a table of a DataObject.
package com.manageengine.ads.fw.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
    public static JSONArray getTableDataAsJSON(DataObject dataObject, String tableName) throws DataAccessException {
        JSONArray rows = new JSONArray();
        Iterator it = dataObject.isEmpty() ? rows.iterator() : dataObject.getRows(tableName);
        while (it.hasNext()) {
            Row row = (Row) it.next();
            JSONObject json = new JSONObject();
            row.getColumns().forEach(column -> json.put(column, row.get(column)));
            rows.put(json);
        }
        return rows;
    }
}
