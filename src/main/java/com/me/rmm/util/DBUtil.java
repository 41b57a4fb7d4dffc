package com.me.rmm.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBUtil {

    // value of the column in the first row matching the criteria, null when no row matches
    public static Object getColumnValue(String tableName, String columnName, Criteria criteria) throws Exception {
        Row row = getFirstRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    public static Row getFirstRow(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> rows = getRows(tableName, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Row> getRows(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> rows = new ArrayList<>();
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(tableName, criteria);
        if (!dataObject.isEmpty()) {
            Iterator it = dataObject.getRows(tableName);
            while (it.hasNext()) {
                rows.add((Row) it.next());
            }
        }
        return rows;
    }
}
