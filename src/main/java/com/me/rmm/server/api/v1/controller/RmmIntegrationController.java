/*
 * REST endpoints under rmmIntegrations for helpdesk application integration. They update settings,
 * read and update supported features, and reset the integration. Each passes a request body map to
 * one RmmIntegrationService, or returns its feature settings as a map.
 */
package com.me.rmm.server.api.v1.controller;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.server.api.v1.service.RmmIntegrationService;

import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("rmmIntegrations")
public class RmmIntegrationController {
    /**
     * This field has package access, unlike the private service fields of the other controllers.
     */
    RmmIntegrationService service = new RmmIntegrationService();
    
    @POST
    @Path("application/helpdesk/settings")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    @Produces("application/applicationSettings.v1+json")
    @Consumes("application/applicationDetails.v1+json")
    public Map<String,Object> updateApplicationSettings(Map postData) throws DCAPIException {
       return this.service.updateApplicationSettings(postData);
    }
    
    @GET
    @Path("application/helpdesk/supportedFeatures")
    @Produces("application/supportedFeatureDetails.v1+json")
    public Map getFeatureSettings(){
        // The service returns a feature-settings object and toMap converts it for the JSON
        // response. This GET declares no @RolesAllowed.
        return this.service.getAppFeatureSettings().toMap();
    }
    
    @POST
    @Path("application/helpdesk/supportedFeatures")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    @Consumes("application/supportedFeaturesDetails.v1+json")
    public String updateAppFeatureSettings(Map postData) throws DCAPIException {
        // The service's string result is returned as the response body.
        return this.service.updateAppFeatureSettings(postData);
    }
    
    @DELETE
    @Path("application/helpdesk")
    @RolesAllowed({"Settings_Write", "CA_Write"})
    public String disableIntegration(Map postData) throws DCAPIException {
        // The DELETE request carries a body map, and the integration is disabled by resetting its
        // settings through the service.
        return this.service.resetAppSettings(postData);
    }
    
    
}
