// Stand-in for the maker's UserMgmtUtil (not the real framework): user-management parameters from the host table UserMgmtParams.
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class UserMgmtUtil {
    public static String getUserMgmtParameter(String name) throws Exception {
        return SyMUtil.value(SyMUtil.query("SELECT \"PARAM_VALUE\" FROM \"UserMgmtParams\" WHERE \"PARAM_NAME\" = ?", name));
    }
}
