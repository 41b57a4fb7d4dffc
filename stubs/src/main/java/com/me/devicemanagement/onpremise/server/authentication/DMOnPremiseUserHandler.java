// Stand-in for the maker's DMOnPremiseUserHandler (not the real framework): deletes every host user except the given login from the user tables.
package com.me.devicemanagement.onpremise.server.authentication;

import static com.me.devicemanagement.framework.server.util.SyMUtil.update;

public class DMOnPremiseUserHandler {
    public static void deleteDCUsersExceptCurrent(long loginId) throws Exception {
        String others = "(SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"LOGIN_ID\" <> ?)";
        for (String t : new String[] {"UserParams", "AaaUserProfile", "AaaUser"}) {
            update("DELETE FROM \"" + t + "\" WHERE \"USER_ID\" IN " + others, loginId);
        }
        update("DELETE FROM \"LoginUserCustomerMapping\" WHERE \"DC_USER_ID\" IN " + others, loginId);
        for (String t : new String[] {"AaaPassword", "UsersRoleMapping", "AaaLogin"}) {
            update("DELETE FROM \"" + t + "\" WHERE \"LOGIN_ID\" <> ?", loginId);
        }
    }
}
