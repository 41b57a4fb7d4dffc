// Stand-in for the maker's AAA AuthUtil (not the real framework): credential (domain) of the signed-in user of the current request.
package com.adventnet.authentication.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class AuthUtil {
    public static AuthUtil.UserCredential getUserCredential() {
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        return loginId == null ? null : new UserCredential(
                SyMUtil.value(SyMUtil.query("SELECT \"DOMAINNAME\" FROM \"AaaLogin\" WHERE \"LOGIN_ID\" = ?", loginId)));
    }

    public static class UserCredential {
        private final String domainName;
        public UserCredential(String domainName) { this.domainName = domainName; }
        public String getDomainName() { return domainName; }
    }
}
