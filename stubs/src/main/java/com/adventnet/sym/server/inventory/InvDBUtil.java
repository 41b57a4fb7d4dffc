// Stand-in for the maker's InvDBUtil (not the real framework): managed computers (ManagedComputer.MANAGED_STATUS 22) counted by OS_NAME, filtered by domain, remote office, custom group, customer and the technician's customers.
package com.adventnet.sym.server.inventory;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvDBUtil {
    private static final InvDBUtil INSTANCE = new InvDBUtil();

    public static InvDBUtil getInstance() { return INSTANCE; }

    public HashMap<String, Long> getComputerByOSCount(String domain, Long branchId, Long customerId, Long technicianId) throws Exception {
        return getComputerCountByOSGraph(branchId, domain, null, customerId, technicianId);
    }

    public HashMap<String, Long> getComputerCountByOSGraph(Long branchId, String domain, Long customGroupId, Long customerId, Long technicianId) {
        StringBuilder sql = new StringBuilder("SELECT mc.\"OS_NAME\", count(*) FROM \"ManagedComputer\" mc JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = mc.\"RESOURCE_ID\" WHERE mc.\"MANAGED_STATUS\" = 22");
        List<Object> args = new ArrayList<>();
        filter(sql, args, domain, " AND r.\"DOMAIN_NETBIOS_NAME\" = ?");
        filter(sql, args, branchId, " AND r.\"RESOURCE_ID\" IN (SELECT \"RESOURCE_ID\" FROM \"BranchMemberResourceRel\" WHERE \"BRANCH_OFFICE_ID\" = ?)");
        filter(sql, args, customGroupId, " AND r.\"RESOURCE_ID\" IN (SELECT \"MEMBER_RESOURCE_ID\" FROM \"CustomGroupMemberRel\" WHERE \"GROUP_RESOURCE_ID\" = ?)");
        filter(sql, args, customerId, " AND r.\"CUSTOMER_ID\" = ?");
        filter(sql, args, technicianId, " AND r.\"CUSTOMER_ID\" IN (SELECT m.\"CUSTOMER_ID\" FROM \"LoginUserCustomerMapping\" m JOIN \"AaaLogin\" l ON l.\"USER_ID\" = m.\"DC_USER_ID\" WHERE l.\"LOGIN_ID\" = ?)");
        HashMap<String, Long> counts = new HashMap<>();
        for (Object[] row : SyMUtil.query(sql.append(" GROUP BY mc.\"OS_NAME\"").toString(), args.toArray())) {
            counts.put((String) row[0], (Long) row[1]);
        }
        return counts;
    }

    private static void filter(StringBuilder sql, List<Object> args, Object value, String clause) {
        if (value != null) {
            sql.append(clause);
            args.add(value);
        }
    }
}
