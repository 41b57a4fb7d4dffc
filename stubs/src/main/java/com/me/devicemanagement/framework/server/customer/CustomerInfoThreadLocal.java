// Stand-in for the maker's framework CustomerInfoThreadLocal (not the real framework): per-request customer id (set by the launcher from X-Customer) and the skip-customer-filter flag.
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoThreadLocal {
    private static final ThreadLocal<String> SKIP_FILTER = new ThreadLocal<>();
    private static final ThreadLocal<Long> CUSTOMER_ID = new ThreadLocal<>();

    public static String getSkipCustomerFilter() { return SKIP_FILTER.get(); }
    public static void setSkipCustomerFilter(String value) { SKIP_FILTER.set(value); }

    /** Called by the launcher's X-Customer filter for each request (null to clear). */
    public static void setCustomerId(Long customerId) { CUSTOMER_ID.set(customerId); }
    public static Long getCustomerId() { return CUSTOMER_ID.get(); }
}
