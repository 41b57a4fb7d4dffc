/*
 * Serves remote office (branch office) data from the local database and from a monitoring
 * product's REST APIs. The summary combines customer info, the office's BranchOfficeDetails row
 * with its joined policy and distribution-server rows, and a managed computer count. The probe and
 * endpoint methods first resolve the office name from its ID and customer. They then send that
 * name URL-encoded as probeName to the product found by tag name. getProbeKeyURL builds the probe
 * key download link from that product's stored connection details.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.DBUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteOfficeService {
	private static Logger logger =Logger.getLogger("RmmLogger");

	private RemoteOfficeDao remoteOfficeDao = new RemoteOfficeDao();

	/**
	 * Runs in two phases. Any failure in the customer lookup ends as code 1113000; the 1113000
	 * thrown for empty customer info is caught by the generic handler and rethrown with the same
	 * code. If no office matches both IDs, only customerID and customerName are returned.
	 */
	public Map getRemoteOfficeSummary(Long remoteOfficeID,Long customerID)
			throws DCAPIException {
		Map returnMap = new HashMap();
		try {
			Properties customerInfo = CustomerInfoUtil.getInstance()
					.getCustomerInfo(customerID);

			if (customerInfo.size() == 0) {
				throw new DCAPIException(1113000);
			}

			String customerName = (String) customerInfo.get("CUSTOMER_NAME");

			returnMap.put("customerID", customerID);
			returnMap.put("customerName", customerName);
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAccessException in getting customer summary for customerid - "+customerID, e);
			throw new DCAPIException(1113000);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting customer summary for customerid - "+customerID, e);
			throw new DCAPIException(1113000);
		}

		try {
			SelectQuery selectQuery = new SelectQueryImpl(
					new Table("BranchOfficeDetails"));

			Criteria customerCriteria = new Criteria(new Column(
					"BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			Criteria remoteOfficeCriteria = new Criteria(new Column(
					"BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID,
					QueryConstants.EQUAL);

			// Both joins are left joins, so an office without a policy or distribution server is
			// still found; the missing row then comes back from getRow as null.
			Join policyROJoin = new Join("BranchOfficeDetails",
					"PolicyToBranchOfficeRel",
					new String[] { "BRANCH_OFFICE_ID" },
					new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN);

			Join disROJoin = new Join("BranchOfficeDetails", "DisServerDetails",
					new String[] { "BRANCH_OFFICE_ID" },
					new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN);

			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			selectQuery.addJoin(policyROJoin);
			selectQuery.addJoin(disROJoin);
			selectQuery.setCriteria(remoteOfficeCriteria.and(customerCriteria));
			DataObject branchDO = SyMUtil.getPersistence().get(selectQuery);

			if (branchDO == null
					|| branchDO.size("BranchOfficeDetails") <= 0) {
				return returnMap;
			}

			Iterator branchItr = branchDO.getRows("BranchOfficeDetails");

			// Only the first matching office row is read.
			if (branchItr.hasNext()) {
				Row branchRow = (Row) branchItr.next();
				Long branchID = (Long) branchRow.get("BRANCH_OFFICE_ID");
				String branchName = (String) branchRow.get("BRANCH_OFFICE_NAME");
				returnMap.put("remoteOfficeID", branchID);
				returnMap.put("remoteOfficeName", branchName);
				Row policyRelRow = branchDO.getRow("PolicyToBranchOfficeRel",
						new Criteria(Column.getColumn("PolicyToBranchOfficeRel",
								"BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL));
				if (policyRelRow != null) {
					Long policyID = (Long) policyRelRow.get("POLICY_ID");
					returnMap.put("replicationPolicyID", policyID);
				}
				// When HAS_MASTERAGENT is true, disResourceID is added only if a DisServerDetails
				// row exists. When it is false, the key is set explicitly to null.
				if ((Boolean) branchRow.get("HAS_MASTERAGENT")) {
					Row dsRow = branchDO.getRow("DisServerDetails",
							new Criteria(Column.getColumn("DisServerDetails",
									"BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL));
					if (dsRow != null) {
						Long disResourceID = (Long) dsRow
								.get("RESOURCE_ID");
						returnMap.put("disResourceID", disResourceID);
					}
				} else {
					returnMap.put("disResourceID", null);
				}
				
				// The computer count is added only when the office has a name. It counts resources
				// linked to this office through BranchMemberResourceRel.
				if(branchName!=null){
				    Join branchResourceJoin = new Join("Resource", "BranchMemberResourceRel",new String[] {"RESOURCE_ID"},new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
					Criteria branchOfficeCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
					Integer dcEndpoints = SoMUtil.getInstance().getManagedComputersCount(null,22,branchOfficeCriteria,branchResourceJoin);
					returnMap.put("computerDevices", dcEndpoints);
					
				}
				
			}

		
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAccessException in getting branch office details", e);
			throw new DCAPIException(1114001);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting branch office details", e);
			throw new DCAPIException(
					"Error in getting branch office details by customer", e);
		}
		return returnMap;
	}

	/**
	 * The name is trimmed, so leading and trailing spaces do not affect the check.
	 */
	public Map isRemoteOfficeNameAvailable(String remoteOfficeName) throws DCAPIException{
		Criteria nameCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),remoteOfficeName.trim(), QueryConstants.EQUAL, false);
		Map<String, Boolean> result = new HashMap();
		
		try {
			// The customer filter is switched off so the name is checked across all customers. The
			// finally block switches it back on even when the lookup throws.
			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
			result.put("isRONameAvailable", remoteOfficeDao.isRemoteOfficeNameAvailable(nameCriteria));
			return result;
		}
		catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAcess Error in checking whether remote office name is available",e);
			throw new DCAPIException("dc.common.msg.internal_error");
		}finally{
			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
		}
		
	}

	/**
	 * Returns an empty map when the office is not found for dcCustomerID, when no product matches
	 * the tag, or when the REST call fails; the last two cases are only logged. A database error
	 * while reading the name throws 1114000.
	 */
	public Map getProbeDetails(String scheme, Long remoteOfficeID,Long dcCustomerID, Long opmCustomerID) throws DCAPIException {
		Map returnMap = new HashMap();
		String remoteOfficeName = null;

		try {
			Criteria criteria = new Criteria(new Column(
					"BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
			
			criteria = criteria.and(new Criteria(new Column(
					"BranchOfficeDetails", "CUSTOMER_ID"), dcCustomerID, QueryConstants.EQUAL));
			
					DataObject dataObject = SyMUtil.getPersistence().get(
					"BranchOfficeDetails", criteria);

			
			if(dataObject != null && !dataObject.isEmpty()){
				remoteOfficeName = (String) dataObject.getRow("BranchOfficeDetails").get("BRANCH_OFFICE_NAME");
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "Error in getting remote office name for remoteofficeid - "+remoteOfficeID+", customerid - "+dcCustomerID, e);
			throw new DCAPIException(1114000);
		}

		if (remoteOfficeName!=null) {
			Map<Long,Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
			Set<Long> productIds = productIdTagNames.keySet();
			productIds.remove(AdsCommonUtilExtn.getParentProductId());
			RestAPI restAPI = new RestAPI();
			Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
			if(productId != null){
				try{
					Properties params = new Properties();
					params.put("probeName", URLEncoder.encode(remoteOfficeName));
					params.put("selCustomerID", opmCustomerID);
					Object responseJSON = restAPI.execute(productId, "GET_REMOTE_OFFICE", params,new Properties());
					if(responseJSON instanceof JSONObject){
						Map map = CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
						Map primaryMap = map.containsKey("PRIMARY") ? (Map)map.get("PRIMARY") : new HashMap();
						// A download URL is built only when PRIMARY holds a non-empty probeZipLink
						// and severity equals the string "7". Otherwise "--" is stored, but that
						// value only reaches the result when the reply has a PRIMARY entry.
						if(primaryMap.containsKey("probeZipLink") && primaryMap.containsKey("severity") && primaryMap.get("severity").equals("7")){
							String probeZipLink = (String)primaryMap.get("probeZipLink");
							if(probeZipLink != null && !probeZipLink.isEmpty()){
								String productURL = getProbeKeyURL(scheme, productId);
								// Example: for office "Main Office" and customer 5 the URL becomes
								// <base>?probeName=Main+Office&selCustomerID=5&regionID=-1.
								// URLEncoder turns the space into "+".
								productURL = productURL.concat("?").concat("probeName").concat("=").concat(URLEncoder.encode(remoteOfficeName));
								productURL = productURL.concat("&").concat("selCustomerID").concat("=").concat(opmCustomerID.toString());
								productURL = productURL.concat("&").concat("regionID").concat("=").concat("-1");
								primaryMap.put("downloadProbeKeyUrl",productURL);
							}
						}else{
							primaryMap.put("downloadProbeKeyUrl", "--");
						}
						returnMap.putAll(map);
					}
				}catch (Exception e) {
					logger.log(Level.SEVERE, "Error in getting remote office details for productid - "+AdsCommonUtilExtn.getProductName(productId), e);
				}
			}
			else{
				logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
			}
		} 
		return returnMap;
	}

	/**
	 * The link is read as-is from the product loader's configured values, with no check.
	 */
	public Map getProbeExeDownloadInfo(){
		Map map = new HashMap();
		map.put("downloadLink", RmmProductLoader.getInstance().getValue("probe_exe_download_link"));
		return map;
	}
	
	/**
	 * The return type depends on the reply. A JSON array becomes a List, a JSON object becomes a
	 * Map, and anything else, or a non-DCAPI error (logged), gives an empty list. A
	 * DCAPIException, including 1114000 for an unknown office, is rethrown unchanged.
	 */
	public Object getMonitoringEndpointList(List searchKeyList, List searchValueList,String sortColumn,String sortOrder,Integer pageNo, Integer pageSize, long selCustomerID, Long dcCustomerID,Long remoteOfficeID) throws DCAPIException{
		List returnList = new ArrayList();
		try {
			// Search keys and values are joined with commas, for example ["name","ip"] becomes
			// "name,ip".
			String searchKey = (String) searchKeyList.stream().collect(Collectors.joining(","));
			String searchValue = (String) searchValueList.stream().collect(Collectors.joining(","));
			searchKey=(searchKeyList.isEmpty())?"":searchKey;
			searchValue=(searchValueList == null) ? "" : searchValue;
			sortColumn=(sortColumn == null) ? "" : sortColumn ;
			sortOrder=(sortOrder == null) ? "" : sortOrder;	
			// Missing paging values default to page 1 with 10 rows; the sort order is sent in
			// lower case.
			pageNo=(pageNo==null) ? 1 : pageNo;	
			pageSize=(pageSize==null) ? 10 : pageSize;	
			Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
			if(productId == null){
				logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
				return returnList;
			}
			RestAPI restAPI = new RestAPI();
			Properties params = new Properties();
			params.put("searchKey", searchKey);
			params.put("searchValue", searchValue);
			params.put("sortColumn", sortColumn);
			params.put("sortOrder", sortOrder.toLowerCase());
			params.put("pageNo", pageNo);
			params.put("pageSize", pageSize);
			// probeName is added only when an office ID is given, limiting the device list to that
			// office's probe.
			if(remoteOfficeID!=null) {
				Criteria criteria = new Criteria(new Column(
						"BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(new Column(
						"BranchOfficeDetails", "CUSTOMER_ID"), dcCustomerID, QueryConstants.EQUAL));
				DataObject dataObject = SyMUtil.getPersistence().get(
						"BranchOfficeDetails", criteria);
				String remoteOfficeName = null;
				if(dataObject != null && !dataObject.isEmpty()){
					remoteOfficeName = (String) dataObject.getRow("BranchOfficeDetails").get("BRANCH_OFFICE_NAME");
				}else {
					logger.log(Level.SEVERE, "Could not get remote office name for remoteofficeid - "+remoteOfficeID+", customerid - "+dcCustomerID);
					throw new DCAPIException(1114000);
				}
				params.put("probeName", URLEncoder.encode(remoteOfficeName));
			}
			// The same selCustomerID is sent under both parameter names.
			params.put("CustomerID", selCustomerID);
			params.put("selCustomerID", selCustomerID);
			Object responseJSON = restAPI.execute(productId, "MONITORING_DEVICE_API", params,new Properties());
			if(responseJSON instanceof JSONArray){
				returnList = CommonUtil.jsonArrayToList((JSONArray)responseJSON);
				return returnList;
			}else if(responseJSON instanceof JSONObject){
				return CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
			}
		}catch (DCAPIException e) {
			throw e;
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting monitoring endpoint device API", e);
		}
		return returnList;
	}
	
	/**
	 * Builds the base URL from the product's stored protocol, host and port. When the caller's
	 * scheme is https but the stored protocol is http, it asks the product for its HTTPS port and
	 * switches to https; errors in that call are logged as warnings, not thrown. The path is the
	 * API_URL stored for PROBEZIP_DOWNLOAD. Example: stored http with port 8080, an https request,
	 * and a reply with httpsPort 8443 give https on port 8443.
	 */
	private String getProbeKeyURL(String scheme,Long productId) throws Exception{
		RestAPI restAPI = new RestAPI();
		Criteria productCriteria = new Criteria(new Column("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
		Integer port = (Integer) DBUtil.getColumnValue("ADSProductDetails", "PORT", productCriteria);
		String host = (String) DBUtil.getColumnValue("ADSProductDetails", "HOST", productCriteria);
		String protocol = (String) DBUtil.getColumnValue("ADSProductDetails", "PROTOCOL", productCriteria);

		if(scheme.equals("https") && protocol.equals("http")){
			Long apiID = RestAPIUtil.getAPIId(productId, "GET_WEB_SERVER_PORT");
			try{
				restAPI.execute(apiID, new Properties());
				JSONObject resp = (JSONObject) restAPI.getResponseObject();
				protocol = "https";
				port = Integer.valueOf(resp.get("httpsPort").toString());
			}catch(Exception exception){
				logger.log(Level.WARNING, "Error getting web server port from product Monitoring Central", exception);
			}
		}

		Criteria criteria = new Criteria(Column.getColumn("ADSProductAPIs", "API_NAME"), "PROBEZIP_DOWNLOAD", QueryConstants.EQUAL);
		String apiURL = (String) DBUtil.getColumnValue("ADSProductAPIs", "API_URL", criteria);
		return AdsCommonUtilExtn.constructURL(protocol, host, port, null, apiURL);
	}
}
