/*
 * Admin REST endpoints, mounted at the resource root, that delegate to three services.
 * AdminSettingsService supplies the admin tab components, the settings home page, the security
 * settings save and the secure gateway settings. NatSettingsService reads and saves NAT settings,
 * and SamlSettingsService saves SAML identity-provider settings. User-specific lists take the
 * caller's DCUser from the injected SecurityContext. Save endpoints pass the raw request and a
 * JSON body map through to the service.
 */
package com.me.rmm.server.api.v1.controller;

import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.server.api.v1.service.AdminSettingsService;
import com.me.rmm.server.api.v1.service.NatSettingsService;
import com.me.rmm.server.api.v1.service.SamlSettingsService;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("")
public class RmmAdminController {

    /**
     * These service fields start with default instances. The setters can replace them, and all
     * endpoints read the same fields.
     */
    private AdminSettingsService adminSettingsService = new AdminSettingsService();
	private NatSettingsService natSettingsService = new NatSettingsService();
	private SamlSettingsService samlSettingsService = new SamlSettingsService();

    /**
     * The security context is injected per request and supplies the authenticated user principal.
     */
    @Context
    private SecurityContext securityContext;

    @GET
    @Path("rmmAdminTabComponents")
    @Produces("application/adminComponentsStatus.v1+json")
    @RolesAllowed({"Settings_Write","CA_Write"})
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public List rmmAdminTabComponents(@Context HttpServletRequest request) throws DCAPIException,APIException {
        // The principal is cast to DCUser, so this endpoint expects the authentication layer to
        // supply that type.
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        // The request scheme goes to the service along with the user, so the component data it
        // builds can depend on http or https.
        return getAdminSettingsService().getRmmAdminTabComponents(dcUser,request.getScheme());
    }

    @GET
    @Path("settingsHomePage")
    @Produces("application/settingsPageStatus.v1+json")
    @RolesAllowed({"Settings_Write","CA_Write"})
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public List getGeneralSettingsList(@Context HttpServletRequest request) throws DCAPIException,APIException {
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        return getAdminSettingsService().getGeneralSettingsList(dcUser);
    }


    /**
     * Reading NAT settings requires Common_Write, not Settings_Write.
     */
    @GET
    @Path("rmmNatSettings")
    @Produces("application/natSettingsStatus.v1+json")
    @RolesAllowed("Common_Write")
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public Map<Object,List> rmmNatSettings(@Context HttpServletRequest request) throws DCAPIException,APIException {
	    return getNatSettingsService().getRmmNatSettings();
    }

    @POST
    @RolesAllowed("Common_Write")
    @Path("rmmSaveNatSettings")
    @Consumes("application/natSettingsParameters.v1+json")
    @Produces("application/natSettingsSaveStatus.v1+json")
    public Map<String, Object> rmmSaveNatSettings(@Context HttpServletRequest request, Map natDetails) throws DCAPIException,APIException, com.me.dc.common.api.utils.DCAPIException {
        // The whole request and the deserialized body map are handed to the service, which does
        // the validation and saving.
        return getNatSettingsService().rmmSaveNatSettings(request, natDetails);
    }

    @POST
    @RolesAllowed("Common_Write")
    @Path("rmmSaveSamlSettings")
    @Consumes("application/idpDetails.v1+json")
    @Produces("application/idpStatus.v1+json")
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public Map<String, Object> rmmSaveSamlSettings(@Context HttpServletRequest request, Map samlDetails) throws DCAPIException,APIException, com.me.dc.common.api.utils.DCAPIException {
        // The SAML details go to the service as the raw body map, together with the request.
        return getSamlSettingsService().rmmSaveSamlSettings(request, samlDetails);
    }

    public AdminSettingsService getAdminSettingsService() {
        return adminSettingsService;
    }

    public void setAdminSettingsService(AdminSettingsService adminSettingsService) {
        this.adminSettingsService = adminSettingsService;
    }

    public NatSettingsService getNatSettingsService() {
        return natSettingsService;
    }

    /**
     * SAML is the only one of the three services that has no setter.
     */
    public SamlSettingsService getSamlSettingsService() {
        return samlSettingsService;
    }

    public void setNatSettingsService(NatSettingsService natSettingsService) {
        this.natSettingsService = natSettingsService;
    }

    @PUT
    @Path("rmmSecuritySettings")
    @RolesAllowed("Settings_Write")
    @Produces("application/securitySettingsStatus.v1+json")
    @Consumes("application/securitySettingsDetails.v1+json")
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public Map rmmSecuritySettings(@Context HttpServletRequest request, Map saveSecuritySettingsDetails) throws DCAPIException, APIException, com.me.dc.common.api.utils.DCAPIException {
        // The X-Customer header is read directly here and may be null. Any check is left to
        // saveSecuritySettings.
        String customerID = request.getHeader("X-Customer");
        return this.adminSettingsService.saveSecuritySettings(customerID, saveSecuritySettingsDetails);
    }

    @GET
    @Path("rmmSecureGatewayServerSettings")
    @RolesAllowed({"Settings_Write","Common_Write"})
    @Produces("application/sgsSettings.v1+json")
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public Map showSecureGatewayServerSettings() throws DCAPIException, APIException, com.me.dc.common.api.utils.DCAPIException {
        // This reads the field directly rather than through the getter. Both reach the same
        // instance, since the setter replaces the field.
        return this.adminSettingsService.getSecureGatewaySettings();
    }


}
