// Stand-in for the maker's AAA login module (not the real framework): the session attribute name of the sign-in domain.
package com.adventnet.authentication;

public class PAM {
    public static final String DOMAINNAME = "DOMAINNAME";
}
