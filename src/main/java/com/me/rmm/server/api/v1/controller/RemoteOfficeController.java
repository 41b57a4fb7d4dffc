/*
 * REST resource for remote offices under som/remote-offices that checks request input and hands
 * each call to one RemoteOfficeService. The X-Customer header is read into a field. The summary
 * and monitoring-endpoint endpoints require it to be a specific numeric customer ID. The
 * probe-details endpoint resolves it through SoMUtil instead. The name-availability and
 * probe-download endpoints do not use it at all. Results are returned as the maps or objects the
 * service builds.
 */
package com.me.rmm.server.api.v1.controller;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("som/remote-offices")
public class RemoteOfficeController {
    /**
     * Every endpoint of this controller instance calls this one service instance.
     */
    private RemoteOfficeService remoteOfficeService = new RemoteOfficeService();
    /**
     * The request's X-Customer header value is injected into this field. It is read as a string
     * and parsed per endpoint.
     */
    @HeaderParam("X-Customer")
    private String customerIdStr;

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/json")
    @Produces("application/json")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    @Path("summary")
    public Map getRemoteOfficeSummary(@QueryParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        // A missing or empty header, or the value "all", is rejected with 400 BAD_REQUEST, because
        // the summary needs one customer.
        if ((customerIdStr == null) || customerIdStr.isEmpty() || customerIdStr.equalsIgnoreCase("all")) 
            throw new DCAPIException(Response.Status.BAD_REQUEST,
                                    DCAPIErrorCodes.INSUFFICIENT_DATA, 
                                    "dc.rest.api_header_missing", 
                                    new String[] { "X-Customer" });
        // After the checks above, a non-numeric header such as "abc" still makes parseLong throw
        // NumberFormatException.
        Long customerID = Long.parseLong(customerIdStr);
        return this.remoteOfficeService.getRemoteOfficeSummary(remoteOfficeID,customerID);
    }

    @GET
    @CustomerSegmented(hasCustomerScope = false)
    @Consumes("application/json")
    @Produces("application/json")
    @Path("isRemoteOfficeNameAvailable")
    public Map isRemoteOfficeNameAvailable(@QueryParam("remoteOfficeName") String remoteOfficeName) throws com.adventnet.sym.server.dcapi.util.DCAPIException {
        return this.remoteOfficeService.isRemoteOfficeNameAvailable(remoteOfficeName);
    }

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/json")
    @Produces("application/json")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    @Path("probeDetails")
    public Map getProbeDetails(@Context HttpServletRequest request, @QueryParam("remoteOfficeID") Long remoteOfficeID,@QueryParam("opmCustomerID")Long opmCustomerID) throws Exception {
        // Unlike the summary endpoint, the header is converted by SoMUtil.getRequestCustomerId
        // rather than checked and parsed here.
        Long dcCustomerID = SoMUtil.getRequestCustomerId(customerIdStr);
        // The request scheme, for example "https", is passed on together with both the DC customer
        // ID and the OPM customer ID.
        return this.remoteOfficeService.getProbeDetails(request.getScheme(), remoteOfficeID, dcCustomerID, opmCustomerID);
    }

    @GET
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getProbeExeDownloadInfo")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    public Map getProbeExeDownloadInfo() throws Exception {
        // This endpoint takes no parameters and declares no @CustomerSegmented.
        return this.remoteOfficeService.getProbeExeDownloadInfo();
    }

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getMonitoringEndpointList")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    public Object getMonitoringEndpointList(@QueryParam("searchKey[]") List searchKey,
                                             @QueryParam("searchValue[]") List searchValue,
                                             @QueryParam("sortColumn") String sortColumn,
                                             @QueryParam("sortOrder") String sortOrder,
                                             @QueryParam("pageNo") Integer pageNo,
                                             @QueryParam("pageSize") Integer pageSize,
                                             @QueryParam("opmCustomerID")Long opmCustomerID,
                                             @QueryParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        // validate customer ID; a specific customer is required
        if ((customerIdStr == null) || customerIdStr.isEmpty() || customerIdStr.equalsIgnoreCase("all")) 
            throw new DCAPIException(Response.Status.BAD_REQUEST,
                                    DCAPIErrorCodes.INSUFFICIENT_DATA, 
                                    "dc.rest.api_header_missing", 
                                    new String[] { "X-Customer" });

        Long dcCustomerID = Long.parseLong(customerIdStr);

        // Search, sort and paging values are passed through unchecked. pageNo and pageSize are
        // boxed and may be null when absent.
        return this.remoteOfficeService.getMonitoringEndpointList(searchKey, searchValue, sortColumn, sortOrder, pageNo, pageSize,opmCustomerID, dcCustomerID, remoteOfficeID);
    }

}
