// Stand-in for the maker's DC-core CustomerInfoUtil (not the real framework): current customer (framework CustomerInfoUtil); this host is on-premise, not SaaS.
package com.adventnet.sym.server.admin;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() { return INSTANCE; }
    public Long getCustomerId() { return com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId(); }
    public static boolean isSAS() { return false; }
}
