package com.me.rmm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.common.RmmProductLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Records each RMM build the server has run (table RmmServerBuildHistory). */
public class RMMServerBuildHistoryProvider {
    private static Logger logger = Logger.getLogger("RmmLogger");
    private static RMMServerBuildHistoryProvider provider = null;

    public static RMMServerBuildHistoryProvider getInstance() {
        if (provider == null) {
            provider = new RMMServerBuildHistoryProvider();
        }
        return provider;
    }

    /** Adds the running build (rmm_buildnumber) to the history when it is not there yet. */
    public void updateServerStartup() throws Exception {
        String buildNumber = String.valueOf(RmmProductLoader.getInstance().getValue("rmm_buildnumber"));
        Persistence persistence = SyMUtil.getPersistence();
        DataObject dataObject = persistence.get("RmmServerBuildHistory",
                new Criteria(Column.getColumn("RmmServerBuildHistory", "BUILD_NUMBER"), buildNumber, QueryConstants.EQUAL));
        if (dataObject.isEmpty()) {
            Row row = new Row("RmmServerBuildHistory");
            row.set("BUILD_NUMBER", buildNumber);
            row.set("PRODUCT_VERSION", String.valueOf(RmmProductLoader.getInstance().getValue("rmm_productversion")));
            row.set("DETECTED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
            persistence.add(dataObject);
            logger.log(Level.INFO, "RMM build {0} added to the build history", buildNumber);
        }
    }

    /** The recorded builds, newest first. */
    public List<Map<String, Object>> getBuildHistory() throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RmmServerBuildHistory"));
        selectQuery.addSelectColumn(Column.getColumn("RmmServerBuildHistory", "*"));
        selectQuery.addSortColumn(new SortColumn("RmmServerBuildHistory", "DETECTED_TIME", false));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        List<Map<String, Object>> history = new ArrayList<>();
        Iterator rows = dataObject.getRows("RmmServerBuildHistory");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Map<String, Object> build = new LinkedHashMap<>();
            build.put("buildNumber", row.get("BUILD_NUMBER"));
            build.put("productVersion", row.get("PRODUCT_VERSION"));
            build.put("detectedTime", row.get("DETECTED_TIME"));
            history.add(build);
        }
        return history;
    }
}
