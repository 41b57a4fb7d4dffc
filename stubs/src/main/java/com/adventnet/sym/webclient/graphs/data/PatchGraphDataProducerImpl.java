// Stand-in for the maker's patch dashboard graphs (not the real framework): patch status and system health counts from the host table PatchComputerStatus.
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.database.core.RemoteDBAccessUtil;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

public class PatchGraphDataProducerImpl {
    private static final String SCOPE = " FROM \"PatchComputerStatus\" p JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = p.\"RESOURCE_ID\""
            + " WHERE CAST(? AS BIGINT) IS NULL OR r.\"CUSTOMER_ID\" = CAST(? AS BIGINT)";
    // distinct patches per status (Installed / Missing / Failed)
    private static final String PATCH_STATUS_SQL = "SELECT p.\"STATUS\", COUNT(DISTINCT p.\"PATCH_ID\")" + SCOPE + " GROUP BY p.\"STATUS\"";
    // a scanned computer is Highly Vulnerable with a missing Critical patch, Vulnerable with a missing Important one, else Healthy
    private static final String SYSTEM_HEALTH_SQL = "SELECT h, COUNT(*) FROM (SELECT p.\"RESOURCE_ID\", CASE"
            + " WHEN bool_or(p.\"STATUS\" = 'Missing' AND p.\"SEVERITY\" = 'Critical') THEN 'Highly Vulnerable'"
            + " WHEN bool_or(p.\"STATUS\" = 'Missing' AND p.\"SEVERITY\" = 'Important') THEN 'Vulnerable' ELSE 'Healthy' END h"
            + SCOPE + " GROUP BY p.\"RESOURCE_ID\") t GROUP BY h";

    public PatchGraphDataProducerImpl() {}

    public HashMap<String, Long> getGraphValues(String graphName, HashMap params) throws Exception {
        HashMap<String, Long> values = new LinkedHashMap<>();
        String sql;
        if ("patch_status_summary".equals(graphName)) {
            values.put("Installed", 0L);
            values.put("Missing", 0L);
            sql = PATCH_STATUS_SQL;
        } else if ("system_health_summary".equals(graphName)) {
            values.put("Healthy", 0L);
            values.put("Vulnerable", 0L);
            values.put("Highly Vulnerable", 0L);
            sql = SYSTEM_HEALTH_SQL;
        } else {
            return values;
        }
        Object customer = params == null ? null : params.get("customerID");
        Long customerId = customer != null && !"all".equals(customer) ? Long.valueOf(customer.toString())
                : CustomerInfoUtil.getInstance().getCustomerId();
        Properties db = RemoteDBAccessUtil.getDBProps();
        try (Connection con = DriverManager.getConnection(db.getProperty("url"), db.getProperty("username"), db.getProperty("password"));
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setObject(1, customerId);
            ps.setObject(2, customerId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.put(rs.getString(1), rs.getLong(2));
                }
            }
        }
        return values;
    }
}
