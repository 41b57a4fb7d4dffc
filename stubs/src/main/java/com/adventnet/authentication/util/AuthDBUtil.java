// Stand-in for the maker's AAA AuthDBUtil (not the real framework): the AaaLogin rows of an account (all accounts belong to the "System" service here).
package com.adventnet.authentication.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class AuthDBUtil {
    public static DataObject getAccountDO(String loginName, String serviceName, String domainName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
        return SyMUtil.getPersistence().get("AaaLogin", criteria);
    }
}
