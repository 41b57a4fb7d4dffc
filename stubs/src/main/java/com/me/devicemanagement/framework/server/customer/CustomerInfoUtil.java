// Stand-in for the maker's framework CustomerInfoUtil (not the real framework): customer name <-> id from CustomerInfo; the current customer of the request.
package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import static com.me.devicemanagement.framework.server.util.SyMUtil.query;
import static com.me.devicemanagement.framework.server.util.SyMUtil.value;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() { return INSTANCE; }

    public String getCustomerName(Long customerID) throws Exception {
        return value(query("SELECT \"CUSTOMER_NAME\" FROM \"CustomerInfo\" WHERE \"CUSTOMER_ID\" = ?", customerID));
    }

    public Long getCustomerId(String customerName) {
        String id = value(query("SELECT \"CUSTOMER_ID\" FROM \"CustomerInfo\" WHERE \"CUSTOMER_NAME\" = ?", customerName));
        return id == null ? null : Long.valueOf(id);
    }

    /** The request's customer (X-Customer), else the first customer the signed-in user manages, else the first customer. */
    public Long getCustomerId() {
        Long id = CustomerInfoThreadLocal.getCustomerId();
        if (id != null) return id;
        Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        String first = value(userId == null ? query("SELECT min(\"CUSTOMER_ID\") FROM \"CustomerInfo\"")
                : query("SELECT min(\"CUSTOMER_ID\") FROM \"LoginUserCustomerMapping\" WHERE \"DC_USER_ID\" = ?", userId));
        return first == null ? null : Long.valueOf(first);
    }
}
