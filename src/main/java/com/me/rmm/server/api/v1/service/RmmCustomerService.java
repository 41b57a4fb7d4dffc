package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmmCustomerService {
    private static Logger logger = Logger.getLogger("RmmLogger");

    /** The customer's name, managed endpoint counts per product and remote office count. */
    public Map getCustomerSummary(Long customerID) throws DCAPIException {
        Map returnMap = new HashMap();
        try {
            Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerID);
            if (customerInfo.size() == 0) {
                throw new DCAPIException(1113000);
            }
            String customerName = (String) customerInfo.get("CUSTOMER_NAME");
            returnMap.put("customerID", customerID);
            returnMap.put("customerName", customerName);
            Long computers = 0L, mobileDevices = 0L, monitoringDevices = 0L;
            for (RmmEndpointEntity entity : RMMManagedEndpoints.getInstance().getRmmEndpointEntities()) {
                if (customerName.equalsIgnoreCase(entity.getCustomerName())) {
                    computers = entity.getDcEndpointsCount();
                    mobileDevices = entity.getMdmEndpointsCount();
                    monitoringDevices = entity.getOpmEndpointsCount();
                }
            }
            returnMap.put("managedComputers", computers);
            returnMap.put("mobileDevices", mobileDevices);
            returnMap.put("monitoringDevices", monitoringDevices);

            DataObject branchDO = SyMUtil.getPersistence().get("BranchOfficeDetails",
                    new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            returnMap.put("remoteOfficeCount", branchDO.isEmpty() ? 0 : branchDO.size("BranchOfficeDetails"));
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting customer summary for customerid - " + customerID, e);
            throw new DCAPIException(1113000);
        }
        return returnMap;
    }
}
