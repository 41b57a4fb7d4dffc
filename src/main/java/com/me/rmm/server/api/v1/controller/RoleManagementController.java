/*
 * REST endpoint that lists RMM roles for the calling user, whom it takes from the injected
 * SecurityContext, by way of RoleManagementService. Setters allow both the service and the
 * security context to be replaced.
 */
package com.me.rmm.server.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.rmm.server.api.v1.service.RoleManagementService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

/**
 * The empty path puts getRmmRoles at the root of the application path.
 */
@Path("")
public class RoleManagementController {

    private RoleManagementService roleManagementService = new RoleManagementService();

    @Context
    private SecurityContext securityContext;

    @GET
    @Path("getRmmRoles")
    @Produces("application/rmmRoles.v1+json")
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public List getRmmRoles(@Context HttpServletRequest request) throws DCAPIException {
        // The principal is cast to DCUser. The request parameter is not used for the lookup.
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        return getRoleManagementService().getRmmRoles(dcUser);
    }


    public RoleManagementService getRoleManagementService() {
        return roleManagementService;
    }

    public void setRoleManagementService(RoleManagementService roleManagementService) {
        this.roleManagementService = roleManagementService;
    }
    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    /**
     * Setting the context replaces the injected one, and getRmmRoles reads whichever is stored
     * when it runs.
     */
    public void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }
}
