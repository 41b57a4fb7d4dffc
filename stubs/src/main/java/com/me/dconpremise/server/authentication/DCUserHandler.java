// Stand-in for the maker's on-premise DCUserHandler (not the real framework): accounts by e-mail (AaaLogin joined to AaaUser) and the user count.
package com.me.dconpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class DCUserHandler {
    public static DataObject getAccountDOEmail(String email, String serviceName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "AaaUser", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(new Criteria(Column.getColumn("AaaUser", "EMAIL"), email, QueryConstants.EQUAL, false));
        return SyMUtil.getPersistence().get(query);
    }

    public static int getUsersCountWithLogin() { return DMUserHandler.getUsersCountWithLogin(); }
}
