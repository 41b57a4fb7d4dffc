// Stand-in for the maker's DC-core CustomerInfoThreadLocal (not the real framework): same per-thread flag as the framework one.
package com.adventnet.sym.server.admin;

public class CustomerInfoThreadLocal {
    public static void setSkipCustomerFilter(String value) {
        com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal.setSkipCustomerFilter(value);
    }
}
