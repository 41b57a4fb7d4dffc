/*
 * JAX-RS resource at the root path for RMM read endpoints and a getting-started flag toggle. Each
 * endpoint delegates to one CommonService held per controller. Endpoints that depend on the caller
 * take the user from a SecurityContext principal cast to DCUser. The PUT endpoint checks its
 * request body for the required fields before delegating.
 */
package com.me.rmm.common.api.v1.controller;

import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.common.api.v1.service.CommonService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("")
public class CommonController {

	/**
	 * CommonService keeps no instance state, so one instance serves every call on this controller.
	 */
	private CommonService commonService = new CommonService();

	public CommonService getCommonService() {
		return commonService;
	}

	/**
	 * Injected by the JAX-RS runtime and read by getIntegratedProducts and getRmmUserMeta. The
	 * getting-started methods receive their own SecurityContext parameter instead.
	 */
	@Context
	private SecurityContext securityContext;

	@GET
	@Path("rmmBuildVersion")
	@Produces("application/buildVersionResponse.v1+json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public Map<String, Object> getRmmBuildVersion(@Context HttpServletRequest request)
			throws DCAPIException, APIException {
		return getCommonService().getRmmBuildVersion();
	}

	@GET
	@Path("rmmProductProperties")
	@Produces("application/productPropertiesResponse.v1+json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public Map<String, Object> getRmmProductProperties(@Context HttpServletRequest request)
			throws DCAPIException, APIException {
		return getCommonService().getRmmProductProperties();
	}

	@GET
	@Path("integratedProductsSettings")
	@Produces("application/json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public List getIntegratedProducts(@Context HttpServletRequest request) {
		// The cast requires the principal to be a DCUser; any other principal type throws
		// ClassCastException.
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
		return getCommonService().getIntegratedProducts(request, dcUser);
	}

	@GET
	@Path("rmmCustomerList")
	@Produces("application/json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public List rmmCustomerList(@Context HttpServletRequest request) {
		// The request is passed through to the service.
		return getCommonService().rmmCustomerList(request);
	}

	@GET
	@Path("rmmLiveChat/customerInfo")
	@Produces("application/json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public Map<Object, Object> rmmLiveChatCustomerInfo(Map nat) {
		return getCommonService().rmmLiveChatCustomerInfo();
	}

	@GET
	@Path("maintainRmmSession")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public String maintainRmmSession() {
		return "Success";
	}

	@GET
	@Path("rmmProductMeta")
	@Produces("application/rmmProductMeta.v1+json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public Map<Object, Object> getRmmProductMeta() {
		return getCommonService().getRmmProductMeta();
	}

	@GET
	@Path("rmmUserMeta")
	@Produces("application/rmmUserMeta.v1+json")
	@CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
	public Map<Object, Object> getRmmUserMeta() {
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
		// A null principal throws NullPointerException at getUserID.
		return getCommonService().getRmmUserMeta(dcUser.getUserID());
	}

	@GET
	@Path("rmmGettingStarted/status/{gettingStartedParam}")
	@Produces("application/gettingStartedStatus.v1+json")
	@CustomerSegmented(hasCustomerScope=false)
	public Map isGettingStartedClosed(@PathParam("gettingStartedParam") String gettingStartedParam, @Context SecurityContext securityContext) {
		DCUser dcUser = (DCUser)securityContext.getUserPrincipal();
		Map gettingStartedMap = new HashMap();
		// The boolean is wrapped in a map so the response body is a JSON object with the key
		// "isGettingStartedClosed".
		gettingStartedMap.put("isGettingStartedClosed", getCommonService().isGettingStartedClosed(dcUser.getUserID(), gettingStartedParam));
		return gettingStartedMap;
	}

	@PUT
	@Path("rmmGettingStarted/status")
	@Consumes("application/gettingStartedInfo.v1+json")
	public Response closeGettingStarted(Map gettingStartedInfo, @Context SecurityContext securityContext) throws com.me.dc.common.api.utils.DCAPIException {
		DCUser dcUser = (DCUser)securityContext.getUserPrincipal();
		// The body is bound as a raw Map, so a non-string value for either field throws
		// ClassCastException at these casts.
		String gettingStartedParam = (String) gettingStartedInfo.get("gettingStartedParam");
		String isClosed = (String) gettingStartedInfo.get("isClosed");
		if (gettingStartedParam != null && isClosed != null) {
			// The service decides whether the named flag may be written.
			return getCommonService().closeGettingStarted(dcUser.getUserID(), gettingStartedParam, isClosed);
		} else {
			// Names exactly the missing fields. With both absent it gives
			// "gettingStartedParam,isClosed", with only isClosed absent it gives "isClosed", and
			// otherwise it gives "gettingStartedParam".
			String requestBodyInfo = gettingStartedParam == null && isClosed == null ? "gettingStartedParam,isClosed" : (isClosed == null ? "isClosed" : "gettingStartedParam");
			return DCAPIResponse.missingParamErrorResponse(requestBodyInfo);
		}
	}
}
