package com.me.rmm.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

public class DBUtil {

    // value of the column in the first row matching the criteria, null when no row matches
    public static Object getColumnValue(String tableName, String columnName, Criteria criteria) throws Exception {
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(tableName, criteria);
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(tableName).get(columnName);
    }
}
