// Stand-in for the maker's BranchOfficeUtil (not the real framework): creates a customer's default remote office "Local Office" (BranchOfficeDetails, DefaultBranchOffice, link to its default replication policy).
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Properties;

public class BranchOfficeUtil {
    public static void createDefaultRO(Long customerId, Properties customerInfo) {
        if (!SyMUtil.query("SELECT 1 FROM \"DefaultBranchOffice\" WHERE \"CUSTOMER_ID\" = ?", customerId).isEmpty()) return;
        Long branchId = (Long) SyMUtil.query("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\", \"HAS_MASTERAGENT\", \"ADDED_TIME\")"
                + " VALUES ('Local Office', ?, FALSE, ?) RETURNING \"BRANCH_OFFICE_ID\"", customerId, System.currentTimeMillis()).get(0)[0];
        SyMUtil.update("INSERT INTO \"DefaultBranchOffice\" VALUES (?, ?)", customerId, branchId);
        SyMUtil.update("INSERT INTO \"PolicyToBranchOfficeRel\" SELECT ?, min(\"POLICY_ID\") FROM \"ReplicationPolicy\""
                + " WHERE \"CUSTOMER_ID\" = ? AND \"IS_DEFAULT\" HAVING count(*) > 0", branchId, customerId);
    }
}
