// Stand-in for the maker's SOM remote-office service (not the real framework): one remote office of a customer the user manages, from BranchOfficeDetails.
package com.me.dc.som.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.som.factory.RemoteOfficeService;
import java.util.HashMap;
import java.util.Map;

public class RemoteOfficeServiceImpl implements RemoteOfficeService {
    public Map getRemoteOffice(Long remoteOfficeID, Long userID, Long customerID) throws Exception {
        DataObject mapping = DataAccess.get("LoginUserCustomerMapping",
                new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
        if (mapping.isEmpty()) {
            throw new Exception("Customer " + customerID + " is not managed by user " + userID);
        }
        DataObject offices = DataAccess.get("BranchOfficeDetails",
                new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
        if (offices.isEmpty()) {
            throw new Exception("No remote office " + remoteOfficeID + " for customer " + customerID);
        }
        Row row = offices.getRow("BranchOfficeDetails");
        Map<String, Object> office = new HashMap<>();
        office.put("remoteOfficeID", row.get("BRANCH_OFFICE_ID"));
        office.put("remoteOfficeName", row.get("BRANCH_OFFICE_NAME"));
        office.put("customerID", row.get("CUSTOMER_ID"));
        office.put("hasDistributionServer", row.get("HAS_MASTERAGENT"));
        return office;
    }
}
