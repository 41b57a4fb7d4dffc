// Stand-in for the maker's SoMUtil (not the real framework): customer id of the request (X-Customer) and counts of managed computers (Resource + ManagedComputer) by criteria.
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class SoMUtil {
    private static final SoMUtil INSTANCE = new SoMUtil();

    /** The customer id of the X-Customer header, or null when absent, not a number or not a known customer. */
    public static Long getRequestCustomerId(String customerIdHeader) {
        try {
            Long id = Long.valueOf(customerIdHeader.trim());
            return SyMUtil.query("SELECT 1 FROM \"CustomerInfo\" WHERE \"CUSTOMER_ID\" = ?", id).isEmpty() ? null : id;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    public static SoMUtil getInstance() { return INSTANCE; }

    /** Number of computers with ManagedComputer.MANAGED_STATUS = status matching the criteria (the join starts from Resource). */
    public Integer getManagedComputersCount(Object arg0, int status, Criteria criteria, Join join) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        if (join != null) query.addJoin(join);
        query.addJoin(new Join("Resource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        Criteria statusCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), status, QueryConstants.EQUAL);
        query.setCriteria(criteria == null ? statusCriteria : criteria.and(statusCriteria));
        return SyMUtil.getPersistence().get(query).size("Resource");
    }
}
