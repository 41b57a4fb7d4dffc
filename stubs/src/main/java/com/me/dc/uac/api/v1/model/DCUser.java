// Stand-in for the maker's DCUser principal (not the real framework): the signed-in host user with the permission names of its UM role.
package com.me.dc.uac.api.v1.model;

import java.util.Set;

public class DCUser implements java.security.Principal {
    private final Long loginID;
    private final Long userID;
    private final String name;
    private final Set<String> roles;

    public DCUser(Long loginID, Long userID, String name, Set<String> roles) {
        this.loginID = loginID;
        this.userID = userID;
        this.name = name;
        this.roles = roles;
    }

    public String getName() { return name; }
    public Long getLoginID() { return loginID; }
    public Long getUserID() { return userID; }
    public boolean isUserInRole(String role) { return roles.contains(role); }
}
