/*
 * REST resource under "rmm/license" for license details, upgrade, migration to the free edition,
 * usage status and add-on status, each delegating to one RMMLicenseService. Upgrade and migration
 * read the calling DCUser from the security context. Upgrade is also scoped to the customer named
 * by the "X-Customer" request property and turns error results into HTTP 400. Usage and add-on
 * status carry no RolesAllowed annotation.
 */
package com.me.rmm.license.api.v1.controller;

import com.me.dc.common.api.annotations.AllowEntityFilter;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.rmm.license.api.v1.service.RMMLicenseService;

import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("rmm/license")
public class RMMLicenseController {
	private RMMLicenseService rmmLicenseService = new RMMLicenseService();

	@Context
	private SecurityContext securityContext;

	@Context
	ContainerRequestContext requestContext;

	/**
	 * Reads the request property, not a header. "" or "all" (any case) gives null, meaning no
	 * single customer; "12" gives 12L; other text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private Long getCustomerID() {
		String customerIDStr = (String) requestContext.getProperty("X-Customer");
		Long customerID = !customerIDStr.equalsIgnoreCase("") && !customerIDStr.equalsIgnoreCase("all")
				? Long.valueOf(Long.parseLong(customerIDStr)) : null;
		return customerID;
	}

	@GET
	@AllowEntityFilter
	@Path("")
	@RolesAllowed({ "Common_Write" })
	@Produces("application/licenseDetails.v1+json")
	public Map getLicenseDetails() throws DCAPIException {
		return rmmLicenseService.getLicenseDetails();
	}

	@POST
	@Path("upgrade")
	@RolesAllowed({ "Common_Write" })
	@Consumes("application/licenseUpgradeDetails.v1+json")
	@Produces("application/licenseUpgradeStatus.v1+json")
	public Response licenseUpgrade(Map<String, Object> licenseUpgradeDetailsMap, @Context ContainerRequestContext requestContext)
			throws DCAPIException {
		DCUser user = (DCUser) this.securityContext.getUserPrincipal();

		Map responseMap = this.rmmLicenseService.upgradeLicense(licenseUpgradeDetailsMap,
				getCustomerID(), user.getName());

		if ((responseMap != null) && (!responseMap.isEmpty()) && (responseMap.containsKey("errorCode"))) {
			return Response.status(Response.Status.BAD_REQUEST).entity(responseMap).build();
		}

		return Response.status(Response.Status.OK).entity(responseMap).build();
	}

	@POST
	@Path("freeEditionMigration")
	@RolesAllowed({ "Settings_Write" })
	@Produces("application/freeEditionMigrationStatus.v1+json")
	public Map migrateToFreeEdition() throws DCAPIException {
		DCUser dcUser = (DCUser) this.securityContext.getUserPrincipal();
		return this.rmmLicenseService.migrateToFreeEdition(dcUser.getLoginID());
	}

	@GET
	@Path("usageStatus")
	@Produces("application/licenseUsageStatus.v1+json")
	public Map getLicenseUsageDetails() throws Exception {
		return rmmLicenseService.getLicenseUsageDetails();
	}

	@GET
	@Path("addOnDetails")
	@Produces("application/licenseAddOnDetails.v1+json")
	public Map getAddOnsDetails() {
		return rmmLicenseService.getFeatureAddonsStatus();
	}
}
