// Stand-in for the maker's patch dashboard graphs (not the real framework): patch status and system health counts from the host table PatchComputerStatus.
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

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

    public HashMap<String, Long> getGraphValues(String graphName, HashMap params) throws Exception {
        HashMap<String, Long> values = new LinkedHashMap<>();
        boolean patches = "patch_status_summary".equals(graphName); // else "system_health_summary"
        for (String name : patches ? List.of("Installed", "Missing") : List.of("Healthy", "Vulnerable", "Highly Vulnerable")) {
            values.put(name, 0L);
        }
        Object customer = params.get("customerID");
        Long customerId = customer != null && !"all".equals(customer) ? Long.valueOf(customer.toString())
                : CustomerInfoUtil.getInstance().getCustomerId();
        for (Object[] row : SyMUtil.query(patches ? PATCH_STATUS_SQL : SYSTEM_HEALTH_SQL, customerId, customerId)) {
            values.put((String) row[0], (Long) row[1]);
        }
        return values;
    }
}
