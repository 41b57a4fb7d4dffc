// Stand-in for the maker's on-premise CustomerInfoUtil (not the real framework): a CustomerInfo row as Properties (empty when unknown).
package com.me.dconpremise.server.admin;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.List;
import java.util.Properties;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() { return INSTANCE; }

    public Properties getCustomerInfo(Long customerID) throws DataAccessException {
        Properties info = new Properties();
        try {
            List<Object[]> rows = SyMUtil.query("SELECT \"CUSTOMER_ID\", \"CUSTOMER_NAME\", \"CUSTOMER_EMAIL\", \"ADDED_TIME\" FROM \"CustomerInfo\" WHERE \"CUSTOMER_ID\" = ?", customerID);
            String[] names = {"CUSTOMER_ID", "CUSTOMER_NAME", "CUSTOMER_EMAIL", "ADDED_TIME"};
            for (Object[] row : rows) {
                for (int i = 0; i < names.length; i++) if (row[i] != null) info.put(names[i], row[i]);
            }
        } catch (IllegalStateException e) {
            throw new DataAccessException("Cannot read customer " + customerID, e);
        }
        return info;
    }
}
