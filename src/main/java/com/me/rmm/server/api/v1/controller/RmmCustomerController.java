/*
 * Single REST endpoint that returns a customer summary for the customer named in the X-Customer
 * header, taking its data from RmmCustomerService.
 */
package com.me.rmm.server.api.v1.controller;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.rmm.server.api.v1.service.RmmCustomerService;

import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;

@Path("rmmCustomer")
public class RmmCustomerController {
    private RmmCustomerService rmmCustomerService = new RmmCustomerService();
    @HeaderParam("X-Customer")
    private String customerIdStr;

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/json")
    @Produces("application/json")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    @Path("summary")
    public Map getCustomerSummary() throws DCAPIException {
        // SoMUtil turns the header string into a customer ID. A null result is answered with a
        // missing-header error response instead of a call to the service.
        Long customerID = SoMUtil.getRequestCustomerId(customerIdStr);
        if (customerID == null) {
            throw new WebApplicationException(DCAPIResponse.missingHeaderErrorResponse("X-Customer"));
        }
        return rmmCustomerService.getCustomerSummary(customerID);
    }

}
