package com.me.rmm.server.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.util.RmmUtil;

public class AdminSettingsDao {

    /** The admin tabs the user's RMM role may see, with the ADSProducts/ADSProductDetails rows of integrated-product tabs. */
    public DataObject getRmmAdminTabComponents(Long loginID) throws DataAccessException {
        Long rmmRoleId = RmmUtil.getRmmRoleId(loginID);
        if (rmmRoleId == null) {
            return null;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RmmAdminTab"));
        selectQuery.addJoin(new Join("RmmAdminTab", "RmmAdminTabRoleRel", new String[] {"TAB_ID"}, new String[] {"TAB_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("RmmAdminTab", "ADSProducts", new String[] {"PRODUCT_ID"}, new String[] {"PRODUCT_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("RmmAdminTab", "ADSProductDetails", new String[] {"PRODUCT_ID"}, new String[] {"PRODUCT_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("RmmAdminTabRoleRel", "RMM_ROLE_ID"), rmmRoleId, QueryConstants.EQUAL));
        selectQuery.addSortColumn(new SortColumn("RmmAdminTab", "TAB_ID", true));
        return SyMUtil.getPersistence().get(selectQuery);
    }
}
