/*
 * Collects data from the integrated products by calling RestAPI per product id, using either a
 * resolved API id or an API name. JSON replies are converted to maps or lists and merged with
 * local values from RmmProductLoader and per-user parameters. Each product's call sits in its own
 * try, so a failing product is logged and skipped while the others still contribute. Reply keys
 * from non-parent products are prefixed with the product's tag name to keep them apart.
 * Getting-started flags are per-user parameters; reads default to false, and writes are limited to
 * an allow list.
 */
package com.me.rmm.common.api.v1.service;

import com.manageengine.ads.fw.appspane.AppsPaneProvider;
import com.manageengine.ads.fw.util.ADSObjectBuilder;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.server.api.v1.model.IntegratedProductsDto;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RmmUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonService {
	private static Logger logger = Logger.getLogger("RmmLogger");

	public Map<String, Object> getRmmBuildVersion() {
		logger.log(Level.FINE, "Getting RMM build version details");
		Map<String, Object> responseList = new HashMap<>();
		// Maps each integrated product id to its tag name, and the tag names become the response
		// keys.
		Map<Long, Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
		Set<Long> productIds = productIdTagNames.keySet();
		for (Long productId : productIds) {
			try {
				RestAPI restAPI = new RestAPI();
				Properties reqParams = new Properties();
				Long apiId = RestAPIUtil.getAPIId(productId, "GET_BUILD_VERSION");
				Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
				Object responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps);
				// Only a non-empty JSONObject reply is kept. A null, an empty reply, an array or
				// {} leaves that product out of the result.
				if (responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) responseJSON;
					if (jsonObject.length() != 0) {
						// String.valueOf turns a null tag into the key "null".
						responseList.put(String.valueOf(productIdTagNames.get(productId)), CommonUtil.jsonObjectToMap(jsonObject));
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in getting build version API in the product :: " +
						AdsCommonUtilExtn.getProductName(productId), e);
			}
		}
		// Put after the loop, so the local version replaces any product entry that has the same
		// key.
		responseList.put("rmmBuildVersion", RmmProductLoader.getInstance().getValue("rmm_productversion"));
		return responseList;
	}

	public Map<String,Object> getRmmProductProperties(){
		Map responseMap= new HashMap<>();
		// Only the parent product is asked for properties.
		Long productId = com.manageengine.ads.fw.util.CommonUtil.getParentProductId();
		try {
			RestAPI restAPI = new RestAPI();
			Properties reqParams = new Properties();
			Long apiId = RestAPIUtil.getAPIId(productId, "GET_PRODUCT_PROPERTIES");
			Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
			Object responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps);
			if (responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) responseJSON;
				if (jsonObject.length() != 0) {
					responseMap.putAll(CommonUtil.jsonObjectToMap(jsonObject));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting product properties API in the product :: " +
					AdsCommonUtilExtn.getProductName(productId), e);
		}
		// Runs only when the reply has a "productProperties" entry whose value is a Map. Local
		// product info is merged into it, replacing keys of the same name, and returning val keeps
		// the entry.
		responseMap.computeIfPresent("productProperties", (key, val) -> {
			if (val instanceof Map) {
				((Map) val).putAll(RmmProductLoader.getInstance().getProductInfo());
			}
			return val;
		});
		return responseMap;
	}

	public List getIntegratedProducts(HttpServletRequest request, DCUser dcUser) {
		AppsPaneProvider appsPaneImpl = null;
		List<IntegratedProductsDto> list = new ArrayList<>();
		try {
			appsPaneImpl = ADSObjectBuilder.getInstance().getAppsPaneProvider();
			JSONArray topPaneProducts = appsPaneImpl.getTopPaneProducts(request);
			// Either role is enough to see the admin custom app.
			boolean isAuthorized = dcUser.isUserInRole("Settings_Write") || dcUser.isUserInRole("CA_Write");
			for(int i=0; i<topPaneProducts.length();i++)
			{
				IntegratedProductsDto integratedProductsDto = new IntegratedProductsDto(topPaneProducts.getJSONObject(i), request.getScheme());
				// Only custom apps tagged "Admin" are hidden from unauthorized users; every other
				// entry is kept.
				if ((integratedProductsDto.getCustomApp() && integratedProductsDto.getTagName().equals("Admin")) && !isAuthorized ){
					continue;
				}
				list.add(integratedProductsDto);
			}
			// Sorted by ascending priority. If anything throws earlier, the caller gets the
			// entries added so far, unsorted.
			list = list.stream()
					.sorted(Comparator.comparing(e -> e.getPriority()))
					.collect(Collectors.toList());
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "Error in getting integrated products", e);
		}
		return list;
	}

	public List rmmCustomerList(HttpServletRequest request) {
		List<Map> returnList = new ArrayList<>();
		Map<Object,List> responseList = new HashMap<>();
		String parentTagName = AdsCommonUtilExtn.getParentTagName();
		Map<Long, Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
		Set<Long> productIds = productIdTagNames.keySet();
		// values() is a live view, so the remove below also drops the parent's entry from
		// productIdTagNames.
		Collection<Object> tagNames = productIdTagNames.values();
		for (Long productId : productIds) {
			try {
				RestAPI restAPI = new RestAPI();
				Properties reqParams = new Properties();

				Properties headerProps = new Properties();
				// Called by API name with empty headers, unlike the API-id calls elsewhere in this
				// class.
				Object responseJSON = restAPI.execute(productId, "GET_CUSTOMER_ID_NAME", reqParams, headerProps);
				// An array reply becomes a list, and an object reply becomes a one-element list.
				// An empty array or {} becomes an empty list, and any other type gets no entry.
				if (responseJSON != null && !responseJSON.toString().isEmpty()) {
					if (responseJSON instanceof JSONArray) {
						JSONArray responseArray = (JSONArray) responseJSON;
						if (responseArray.length() != 0) {
							responseList.put(productIdTagNames.get(productId), CommonUtil.jsonArrayToList(responseArray));
						} else {
							responseList.put(productIdTagNames.get(productId), new ArrayList<>());
						}
					} else if (responseJSON instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) responseJSON;
						if (jsonObject.length() != 0) {
							// An anonymous ArrayList subclass built with the one converted map as
							// its only element.
							responseList.put(productIdTagNames.get(productId), new ArrayList() {{
								add(CommonUtil.jsonObjectToMap(jsonObject));
							}});
						} else {
							responseList.put(productIdTagNames.get(productId), new ArrayList<>());
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in getting customers API list for product :: " +
						AdsCommonUtilExtn.getProductName(productId), e);
			}
		}
		// Parent rows form the base of the result. If the parent had no reply, returnList stays
		// empty and the merge below adds nothing.
		if (responseList.containsKey(parentTagName)){
			tagNames.remove(parentTagName);
			List<Map> list = responseList.get(AdsCommonUtilExtn.getProductTagName());
			for (Map<String, Object> map: list){
				Map parentCustomer = new HashMap();
				// Each key is prefixed with the lower-cased parent tag. For example, tag "DC" and
				// key "customerName" give "dcCustomerName", and key "id" gives "dcId".
				map.entrySet().forEach(m -> parentCustomer.put(StringUtils.uncapitalize(parentTagName.toLowerCase()).concat(StringUtils.capitalize(m.getKey())), m.getValue()));
				returnList.add(parentCustomer);
			}
		}
		// Merge the other products' customer details into the parent product's entries with the same customer name
		String parentProdCustomerKey = StringUtils.uncapitalize(parentTagName.toLowerCase()).concat(StringUtils.capitalize("customerName"));
		// Another product's row is merged only into parent rows with an equal customer name. Rows
		// with no match are dropped.
		for (Object tag: tagNames){
			if (responseList.containsKey(tag)){
				List<Map> list = responseList.get(tag);
				for (Map<String, Object> map: list){
					// Accepts either the "customerName" or the "CustomerName" spelling; a row with
					// neither is skipped.
					Object customerName = map.containsKey("customerName") ? map.get("customerName") :
							map.containsKey("CustomerName") ? map.get("CustomerName"): null;
					if (customerName != null && returnList.stream().anyMatch(e -> e.containsKey(parentProdCustomerKey) && e.get(parentProdCustomerKey).equals(customerName))){
						// Every matching parent row receives the row's fields under the product's
						// prefix. If several rows share a name, later ones overwrite the same
						// prefixed keys.
						returnList.stream().filter(e -> e.containsKey(parentProdCustomerKey) && e.get(parentProdCustomerKey).equals(customerName)).forEach(e -> map.entrySet().forEach(m -> e.put(StringUtils.uncapitalize(tag.toString().toLowerCase()).concat(StringUtils.capitalize(m.getKey())), m.getValue())));
					}
				}
			}
		}
		return returnList;
	}

	public Map<Object, Object> rmmLiveChatCustomerInfo() {
		Map<Object, Object> returnMap = new HashMap<>();
		Map<Long, Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
		Set<Long> productIds = productIdTagNames.keySet();
		// Local build numbers go in first; missing conf keys come back as "".
		returnMap.put("rmmBuildNumber", RmmProductLoader.getInstance().getValue("rmm_buildnumber"));
		returnMap.put("rmmFWBuildNumber", RmmProductLoader.getInstance().getValue("rmm_fw_buildnumber"));
		for (Long productId : productIds){
			try{
				Object tag = productIdTagNames.get(productId);
				RestAPI restAPI = new RestAPI();
				Properties reqParams = new Properties();
				Long apiId = RestAPIUtil.getAPIId(productId, "LIVE_CHAT_CUSTOMER_INFO");
				Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
				Object responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps);
				if (responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONObject){
					Map<Object, Object> map = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
					// Keys are prefixed like in rmmCustomerList, so tag "DC" and key "version"
					// give "dcVersion". Keys that differ only in first-letter case collapse to one
					// name, and toMap then throws; a null value throws too. Either way that
					// product's data is skipped.
					returnMap.putAll(map.entrySet().stream().collect(Collectors.toMap(e -> StringUtils.uncapitalize(tag.toString().toLowerCase()).concat(StringUtils.capitalize(String.valueOf(e.getKey()))), e -> e.getValue())));
				}
			}
			catch (Exception e){
				logger.log(Level.SEVERE,"Error in getting live chat customer info for product :: "+productId,e);
			}
		}
		return returnMap;
	}

	public Map<Object, Object> getRmmProductMeta() {
		RestAPI restAPI = new RestAPI();
		Map returnMap = new HashMap();
		try {
			Properties reqParams = new Properties();
			Properties headerProps = new Properties();
			// Only the parent product is queried, by API name with empty headers.
			Object responseJSON = restAPI.execute(AdsCommonUtilExtn.getParentProductId(), "GET_PRODUCT_META", reqParams, headerProps);
			if (responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONObject) {
				returnMap.putAll(CommonUtil.jsonObjectToMap((JSONObject) responseJSON));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting DC product meta API", e);
		}
		// Set after the reply is merged, so these local values replace reply keys of the same
		// name.
		returnMap.put("isRmm", RmmProductLoader.getInstance().getValue("is_rmm"));
		returnMap.put("buildNumber", RmmProductLoader.getInstance().getValue("rmm_buildnumber"));
		returnMap.put("productVersion", RmmProductLoader.getInstance().getValue("rmm_productversion"));
		returnMap.put("productCode", RmmProductLoader.getInstance().getValue("rmm_productcode"));
		return returnMap;
	}

	public Map<Object, Object> getRmmUserMeta(Long userID) {
		RestAPI restAPI = new RestAPI();
		Map returnMap = new HashMap();
		try {
			Properties reqParams = new Properties();
			Properties headerProps = new Properties();
			Object responseJSON = restAPI.execute(AdsCommonUtilExtn.getParentProductId(), "GET_USER_META", reqParams, headerProps);
			if (responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONObject) {
				returnMap.putAll(CommonUtil.jsonObjectToMap((JSONObject) responseJSON));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting DC user meta API", e);
		}
		try{
			String isEndpointLimitExceeded = SyMUtil.getUserParameter(userID, "RMM_LICENSE_LIMIT_EXCEEDED");
			// An absent parameter gives false, and so does any string other than "true" in any
			// case.
			Boolean limitExceeded = isEndpointLimitExceeded == null ? false : Boolean.valueOf(isEndpointLimitExceeded);
			returnMap.put("isEndpointLicenseLimitExceeded", limitExceeded);
			// This is in the same try as the lookup, so if the lookup throws, both keys are left
			// out.
			returnMap.put("defaultLocale", RmmUtil.getDefaultLocale());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting license limit details in user meta API ", e);
		}
		return returnMap;
	}

	public boolean isGettingStartedClosed(Long userID, String gettingStartedParam){
		boolean isClosed = false;
		try {
			String closeDB = SyMUtil.getUserParameter(userID,  gettingStartedParam);
			if (closeDB != null) {
				// Only "true" in any case counts as closed. An absent value, another string or a
				// lookup failure all give false.
				isClosed = Boolean.valueOf(closeDB);
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching getting started status for: " + gettingStartedParam, ex);
		}
		return isClosed;
	}

	public Response closeGettingStarted(Long userID, String gettingStartedParam, String isClosed) throws DCAPIException {
		try{
			// Only RMM_GETTING_STARTED_CLOSE may be written; any other name gets 304 and nothing
			// is stored.
			List<String> allowedParamList = new ArrayList<>(Arrays.asList("RMM_GETTING_STARTED_CLOSE"));
			if (allowedParamList.contains(gettingStartedParam)) {
				// Stored as the given string, which isGettingStartedClosed later reads with
				// Boolean.valueOf.
				SyMUtil.updateUserParameter(userID, gettingStartedParam, isClosed);
				return Response.status(Response.Status.OK).build();
			}
			else {
				return Response.status(Response.Status.NOT_MODIFIED).build();
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while updating RMM getting started status for: " + gettingStartedParam, ex);
			// Unlike the read methods, a failed write is reported to the caller as an internal
			// error carrying the exception's message.
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, ex.getMessage(), new String[0]);
		}
	}
}
