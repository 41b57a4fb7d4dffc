/*
 * Support-tab REST endpoints that return page details and build history from RmmSupportService.
 * Both endpoints reach the service through its getter, so an instance set through the setter is
 * the one they use.
 */
package com.me.rmm.server.api.v1.controller;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.server.api.v1.service.RmmSupportService;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("rmmSupportTab")
public class RmmSupportController {
    /**
     * The security context is injected, but neither endpoint shown reads it.
     */
    @Context
    private SecurityContext securityContext;

    private RmmSupportService rmmSupportService=new RmmSupportService();


    @GET
    @Produces("application/supportTabResponse.v1+json")
    @RolesAllowed({"Settings_Write","Common_Write"})
    public Map getSupportPageDetails() throws APIException {
        return getRmmSupportService().getSupportPageDetails();
    }

    @GET
    @Path("buildHistory")
    @RolesAllowed({"Settings_Write","Common_Write"})
    @Produces("application/buildHistoryResponse.v1+json")
    public List getBuildHistory() throws Exception {
        // The build history is returned as the list the service builds. This endpoint declares a
        // broader Exception than the page-details endpoint.
        return getRmmSupportService().getBuildHistory();
    }

    public RmmSupportService getRmmSupportService() {
        return rmmSupportService;
    }

    public void setRmmSupportService(RmmSupportService rmmSupportService) {
        this.rmmSupportService = rmmSupportService;
    }
}
