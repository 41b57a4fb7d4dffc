// Stand-in for the maker's ReplicationPolicyUtil (not the real framework): adds a customer's default replication policy (ReplicationPolicy) when it has none.
package com.adventnet.sym.webclient.admin.som;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class ReplicationPolicyUtil {
    public static void addDefaultReplicationpolicy(Long customerId, Object arg1) {
        SyMUtil.update("INSERT INTO \"ReplicationPolicy\" (\"POLICY_NAME\", \"CUSTOMER_ID\", \"IS_DEFAULT\") SELECT 'Default Policy', ?, TRUE"
                + " WHERE NOT EXISTS (SELECT 1 FROM \"ReplicationPolicy\" WHERE \"CUSTOMER_ID\" = ? AND \"IS_DEFAULT\")", customerId, customerId);
    }
}
