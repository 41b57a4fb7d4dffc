/*
 * REST resource under the "rmm" path for managed endpoints: it updates endpoint counts, lists
 * endpoints page by page and deletes them. Each method hands its work to one EndpointsService
 * created with the controller. The count update and the delete are limited by RolesAllowed; the
 * listing has no role annotation. Delete writes its query flags into the request body map before
 * calling the service.
 */
package com.me.rmm.license.api.v1.controller;

import com.me.rmm.license.api.v1.service.EndpointsService;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("rmm")
public class EndpointsController {

	/**
	 * One service instance per controller instance, created with the controller rather than
	 * injected.
	 */
	private EndpointsService endpointsService = new EndpointsService();

	@Context
	private SecurityContext securityContext;

	@Context
	ContainerRequestContext requestContext;

	@GET
	@Path("managedEndpoints")
	@RolesAllowed({ "Settings_Write", "CA_Write" })
	@Produces("application/licenseUsageStatus.v1+json")
	public Map updateEndpointsCountDetails() throws Exception {
		return endpointsService.updateEndpointsCountDetails();
	}

	@GET
	@Path("opManager/endpoints")
	@Produces("application/endpointsList.v1+json")
	public List getManagedEndpointsDetails(@QueryParam("pageNo") int pageNo, @QueryParam("pageSize") int pageSize,
			@QueryParam("endpointTypeID") String endpointTypeID, @QueryParam("customerID") String customerID,
			@QueryParam("endpointDisplayName") String endpointDisplayName, @QueryParam("sortOrder") String sortOrder)
			throws Exception {
		return endpointsService.getOPMManagedEndpointsDetails(pageNo, pageSize, endpointTypeID,  customerID,  endpointDisplayName,  sortOrder);
	}

	@DELETE
	@Path("endpoints")
	@RolesAllowed({ "SOM_Admin", "CA_Write", "Settings_Write" })
	@Consumes("application/endpointsList.v1+json")
	@Produces("application/deleteStatus.v1+json")
	public Map deleteManagedEndpoints(@DefaultValue("false") @QueryParam("inverseDelete") Boolean inverseDelete,
			@DefaultValue("true") @QueryParam("isDeleteAll") Boolean isDeleteAll,
			@DefaultValue("false") @QueryParam("deleteMgmtEndpoints") Boolean deleteMgmtEndpoints,
			@DefaultValue("false") @QueryParam("deleteMonitoringEndpoints") Boolean deleteMonitoringEndpoints,
			Map deleteMap) throws Exception {
		deleteMap.put("isDeleteAll", isDeleteAll);
		deleteMap.put("deleteMgmtEndpoints", deleteMgmtEndpoints);
		deleteMap.put("deleteMonitoringEndpoints", deleteMonitoringEndpoints);
		return endpointsService.deleteManagedEndpointsDetails(inverseDelete, deleteMap);
	}
}
