/*
 * Looks up remote (branch) office data through the persistence layer returned by SyMUtil. Each
 * method builds a SelectQuery on BranchOfficeDetails or CustomerInfo, adds joins and criteria, and
 * runs it with a single get call. It then reduces the resulting DataObject to a boolean or a list
 * of maps. The methods keep no state between calls.
 */
package com.me.rmm.server.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class RemoteOfficeDao {
    private static Logger logger = Logger.getLogger("RmmLogger");

    /**
     * Returns true when at least one BranchOfficeDetails row matches the caller's criteria and
     * false when none do. Only the ID column is fetched because just the presence of a row
     * matters.
     */
    public Boolean isRemoteOfficeNameAvailable(Criteria nameCriteria) throws DataAccessException {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        selectQuery.setCriteria(nameCriteria);
        Persistence persistence = SyMUtil.getPersistence();
        DataObject dataObject = persistence.get(selectQuery);
        return !dataObject.isEmpty();
    }

    /**
     * Counts the BranchOfficeDetails rows that match the criteria. With two matches the size is 2
     * and the result is true; with one or zero matches it is false. The isEmpty check
     * short-circuits before size is read on an empty result.
     */
    public Boolean isMoreThanOneROForCustomer(Criteria nameCriteria) throws DataAccessException {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        selectQuery.setCriteria(nameCriteria);
        Persistence persistence = SyMUtil.getPersistence();
        DataObject dataObject = persistence.get(selectQuery);
        return !dataObject.isEmpty() && dataObject.size("BranchOfficeDetails") > 1;
    }

    /**
     * True when some office other than the one named "Local Office" has HAS_MASTERAGENT set and
     * also has a DisServerDetails row, joined on BRANCH_OFFICE_ID, whose DS_STATUS equals 22.
     */
    public boolean isManagedRemoteOffices() throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),
                "Local Office", QueryConstants.NOT_EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), Integer.valueOf(22), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL));
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        // The inner join drops offices that have no DisServerDetails row, so those never count.
        // The join is needed because the criteria refer to DisServerDetails columns.
        Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[] {"BRANCH_OFFICE_ID"},
                new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(criteria);
        selectQuery.addJoin(masterAgentJoin);
        DataObject data = SyMUtil.getPersistence().get(selectQuery);
        if (!data.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the customers mapped to the given user that have no DefaultBranchOffice entry, each
     * as a map holding CUSTOMER_ID and CUSTOMER_NAME. The list is empty, not null, when no
     * customer qualifies.
     */
    public List getCustomersWithoutDefaultRO(Long userID) throws Exception {
        List<Map> customers = new ArrayList<>();

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
        Column customerIDcol = Column.getColumn("CustomerInfo", "CUSTOMER_ID");
        selectQuery.addSelectColumn(customerIDcol);
        selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));

        Join userCustomerMapping = new Join("CustomerInfo", "LoginUserCustomerMapping",
                new String[] {"CUSTOMER_ID"}, new String[] {"CUSTOMER_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(userCustomerMapping);

        // The subquery lists every customer ID that has a default office; wrapped as a derived
        // column, it feeds the NOT IN criterion below.
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("DefaultBranchOffice"));

        subQuery.addSelectColumn(Column.getColumn("DefaultBranchOffice","CUSTOMER_ID"));
        DerivedColumn derivedColumn = new DerivedColumn("derived_column", subQuery);

        Criteria userIDCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);

        // customers whose ID is not among those that have a default remote office
        Criteria noDefaultRO = new Criteria(customerIDcol, derivedColumn, QueryConstants.NOT_IN);
        Criteria criteria = noDefaultRO.and(userIDCriteria);

        selectQuery.setCriteria(criteria);

        // Example: a user mapped to customers 1 and 2, where only customer 2 has a default office,
        // yields a single map for customer 1.
        DataObject customerDO = SyMUtil.getPersistence().get(selectQuery);
        if (!customerDO.isEmpty()) {
            Iterator itr = customerDO.getRows("CustomerInfo");
            while (itr.hasNext()) {
                Row custRow = (Row) itr.next();
                Map customerMap = new HashMap();
                customerMap.put("CUSTOMER_ID", (Long) custRow.get("CUSTOMER_ID"));
                customerMap.put("CUSTOMER_NAME", custRow.get("CUSTOMER_NAME"));
                customers.add(customerMap);
            }
        }
        return customers;

    }
}
