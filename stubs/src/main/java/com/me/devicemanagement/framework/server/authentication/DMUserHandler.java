// Stand-in for the maker's DMUserHandler (not the real framework): user names, counts and role checks from the host user tables (AaaLogin, UsersRoleMapping, UMRole, UMRolePermission).
package com.me.devicemanagement.framework.server.authentication;

import com.me.dc.uac.api.v1.model.DCUser;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import static com.me.devicemanagement.framework.server.util.SyMUtil.query;
import static com.me.devicemanagement.framework.server.util.SyMUtil.value;

public class DMUserHandler {
    public static int getUsersCountWithLogin() {
        return Integer.parseInt(value(query("SELECT count(*) FROM \"AaaLogin\"")));
    }

    public static String getUserName(Long loginId) throws Exception {
        return value(query("SELECT \"NAME\" FROM \"AaaLogin\" WHERE \"LOGIN_ID\" = ?", loginId));
    }

    public static String getUserNameFromUserID(Long userID) throws Exception {
        return value(query("SELECT \"NAME\" FROM \"AaaLogin\" WHERE \"USER_ID\" = ?", userID));
    }

    public static Boolean isUserInRole(Long loginId, String role) throws Exception {
        return !query("SELECT 1 FROM \"UsersRoleMapping\" m JOIN \"UMRolePermission\" p ON p.\"UM_ROLE_ID\" = m.\"UM_ROLE_ID\" WHERE m.\"LOGIN_ID\" = ? AND p.\"ROLE_NAME\" = ?", loginId, role).isEmpty();
    }

    public static Boolean isUserInAdminRole(Long loginId) throws Exception {
        return !query("SELECT 1 FROM \"UsersRoleMapping\" m JOIN \"UMRole\" r ON r.\"UM_ROLE_ID\" = m.\"UM_ROLE_ID\" WHERE m.\"LOGIN_ID\" = ? AND r.\"UM_ROLE_NAME\" = 'Administrator'", loginId).isEmpty();
    }

    /** Sign-in: the user with this login name and password and its permissions, or null when they do not match. */
    public static DCUser getDCUser(String loginName, String password) {
        List<Object[]> rows = query("SELECT l.\"LOGIN_ID\", l.\"USER_ID\" FROM \"AaaLogin\" l JOIN \"AaaPassword\" p ON p.\"LOGIN_ID\" = l.\"LOGIN_ID\" WHERE l.\"NAME\" = ? AND p.\"PASSWORD\" = ?", loginName, password);
        if (rows.isEmpty()) return null;
        Long loginId = (Long) rows.get(0)[0];
        Set<String> roles = new HashSet<>();
        for (Object[] r : query("SELECT p.\"ROLE_NAME\" FROM \"UsersRoleMapping\" m JOIN \"UMRolePermission\" p ON p.\"UM_ROLE_ID\" = m.\"UM_ROLE_ID\" WHERE m.\"LOGIN_ID\" = ?", loginId)) {
            roles.add((String) r[0]);
        }
        return new DCUser(loginId, (Long) rows.get(0)[1], loginName, roles);
    }
}
