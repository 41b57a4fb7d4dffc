package com.me.rmm.server.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class RoleManagementDao {

    /** The RmmRole rows mapped to the given user-management role, with that UMRole row. */
    public DataObject getRmmRoleByUMRoleId(Long umRoleId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RmmRole"));
        selectQuery.addJoin(new Join("RmmRole", "UMRole", new String[] {"UM_ROLE_ID"}, new String[] {"UM_ROLE_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("RmmRole", "UM_ROLE_ID"), umRoleId, QueryConstants.EQUAL));
        return SyMUtil.getPersistence().get(selectQuery);
    }
}
