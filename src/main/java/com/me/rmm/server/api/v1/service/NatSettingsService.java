/*
 * Reads and saves NAT settings across the integrated products through their REST APIs.
 * getRmmNatSettings sends GET_NAT_SETTINGS to every integrated product and merges each JSON reply
 * into one map. It then adds two flags, one derived from the merged ports and one from a stored
 * parameter. rmmSaveNatSettings settles the monitoring port from the caller's map, posts the
 * remaining entries to the parent product with SAVE_NAT_SETTINGS, and then records the address and
 * monitoring port in the RmmNATServerInfoExt table. Only then does it sync subscribers and
 * possibly distribute the certificate; a failure in either save step throws before the later steps
 * run.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSynchronizer;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.util.FwsUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.license.core.RMMLicenseProvider;
import com.me.rmm.util.CertificateUtil;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class NatSettingsService {
	private static Logger logger = Logger.getLogger("RmmLogger");
	
	/**
	 * A product whose call fails is logged and skipped, so the result holds only what the other
	 * products returned. Keys are merged with putAll, so a later product's value replaces an
	 * earlier product's value under the same key.
	 */
	public Map<Object,List> getRmmNatSettings(){
		Map<Object,List> responseList = new HashMap<>();
		
		Map<Long,Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
		Set<Long> productIds = productIdTagNames.keySet();
		
		for(Long productId : productIds){
			try{
				RestAPI restAPI = new RestAPI();
				Properties reqParams = new Properties();

				Long apiId = RestAPIUtil.getAPIId(productId, "GET_NAT_SETTINGS");
				Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);

				Object responseJSON = restAPI.execute(productId, apiId,
						 reqParams, headerProps);
				
				// Only a non-empty JSONObject reply is merged; arrays, strings and empty objects
				// are ignored.
				if(responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) responseJSON;
					if(jsonObject.length() != 0) {
						responseList.putAll(CommonUtil.jsonObjectToMap(jsonObject));
					}		
				}	
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, "Error in getting NAT settings for product :: " + AdsCommonUtilExtn.getProductName(productId), e);
			}
		}
		
		String fwsConfigured = SyMUtil.getSyMParameter("forwarding_server_config");
		Map sgsMap = new HashMap();
		// String.valueOf turns a missing key into the text "null". The SGS flag becomes true only
		// when natport exists and matches as text, for example natHttpsPort 8443 and natport 8443
		// give true, while 8443 and 8444 give false.
		String natHttpsPort = String.valueOf(responseList.get("natHttpsPort"));
		sgsMap.put("isNatForSgsConfigured", false);

		if(responseList.containsKey("natport")) {
			String natMonPort = String.valueOf(responseList.get("natport"));
			if(natHttpsPort.equalsIgnoreCase(natMonPort)){
				sgsMap.put("isNatForSgsConfigured", true);
			}
		}
		// The stored parameter is compared case-insensitively with "true"; null or any other value
		// gives false.
		if(fwsConfigured!=null && fwsConfigured.equalsIgnoreCase("true")) {
			sgsMap.put("isForwardingServerConfigured", true);
		}
		else {
			sgsMap.put("isForwardingServerConfigured", false);
		}
		responseList.putAll(sgsMap);
		return responseList;
	}
	
	/**
	 * Mutates natDetails: natMonitoringHttpsPort and, when handled, isNatForSgsConfigured are
	 * removed so that they are not forwarded to the parent product. Returns the parent product's
	 * reply converted to a map.
	 */
	public Map<String,Object> rmmSaveNatSettings(HttpServletRequest request, Map natDetails) throws DCAPIException{
		logger.log(Level.INFO, "Updating RMM NAT Settings");
		Long parentProductId;
		Map<String,Object> returnMap = new HashMap<>();
		parentProductId = AdsCommonUtilExtn.getParentProductId();
		Map dcHost = new HashMap<>();
		Map opmHost = new HashMap<>();
		Object natMonitoringHttpsPort = null;

		String natAddress = (String) natDetails.get("natAddress");
		Object natMgmtHttpsPort = natDetails.get("natHttpsPort");
		
		// Without natMonitoringHttpsPort the monitoring port stays null and isNatForSgsConfigured
		// is left in the forwarded map. With SGS NAT enabled, the monitoring port is replaced by
		// the management port so both share one value.
		if(natDetails.containsKey("natMonitoringHttpsPort")){
			natMonitoringHttpsPort = natDetails.get("natMonitoringHttpsPort");
			if(natDetails.containsKey("isNatForSgsConfigured") && natDetails.containsKey("natHttpsPort")){
				if((boolean) natDetails.get("isNatForSgsConfigured")){
					String fs_license_valid = SyMUtil.getSyMParameter("fs_license_valid");
					// Rejects the request unless one of three holds: the license enables FWS,
					// fs_license_valid is "true", or a trial is enabled with an expiry period
					// above zero.
					if(!RMMLicenseProvider.getInstance().isFwsEnabled() && (fs_license_valid==null || !fs_license_valid.equalsIgnoreCase("true")) 
							&& (!FwsUtil.isFwsTrialFlagEnabled() || FwsUtil.getFwsTrialExpiryPeriod()<=0)) {
						throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, (long) 1112000, "rmm.admin.nat.buy_sgs_addon", new String[] {});
					}
					natMonitoringHttpsPort = natDetails.get("natHttpsPort");
				}
				natDetails.remove("isNatForSgsConfigured");
			}
			natDetails.remove("natMonitoringHttpsPort");
		}
		
		logger.log(Level.INFO, "NAT address : {0}. Management Port : {1}. Monitoring Port : {2}", new Object[]{natAddress, natMgmtHttpsPort, natMonitoringHttpsPort});
		
		try {
			RestAPI restAPI = new RestAPI();
			Properties reqParams = new Properties();
			reqParams.putAll(natDetails);

			Long apiId = RestAPIUtil.getAPIId(parentProductId, "SAVE_NAT_SETTINGS");
			Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);

			Object responseJSON = restAPI.execute(parentProductId, apiId,
					 reqParams, headerProps,true);
			
			String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
			
            // A null check result or "Failed" counts as failure. The error code and message come
            // from the reply, falling back to 1112000 and a generic message.
            if(responseCheck == null || responseCheck.equals("Failed")){
            	JSONObject jsonObject = (JSONObject) responseJSON;
				throw new DCAPIException(Response.Status.BAD_REQUEST, jsonObject.optLong("errorCode", 1112000), jsonObject.optString("errorMsg", "Error in saving NAT settings for the parent product"), new String[] {});	
			}
            returnMap = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
			dcHost.put("PROTOCOL", "https");
			dcHost.put("HOST", natAddress);
			dcHost.put("PORT", natMgmtHttpsPort);	
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error in saving NAT settings for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
			// A DCAPIException keeps its own status and code; any other exception is wrapped.
			throw e instanceof DCAPIException ? (DCAPIException) e : new DCAPIException(e);
		}
		
		try{
			// The table is treated as a single row: a row is inserted when the table is empty,
			// otherwise the first row is overwritten.
			DataObject dataObject = SyMUtil.getPersistence().get("RmmNATServerInfoExt",(Criteria) null);
			if (dataObject.isEmpty()) {
				Row rmmNATRow = new Row("RmmNATServerInfoExt");
				rmmNATRow.set("NAT_ADDRESS", natAddress);
				rmmNATRow.set("MONITORING_PORT", natMonitoringHttpsPort);
				dataObject.addRow(rmmNATRow);
				AdsCommonUtilExtn.getPersistence().add(dataObject);
			}
			else{
				Row rmmNATRow = dataObject.getFirstRow("RmmNATServerInfoExt");
				rmmNATRow.set("NAT_ADDRESS", natAddress);
				rmmNATRow.set("MONITORING_PORT", natMonitoringHttpsPort);
				dataObject.updateRow(rmmNATRow);
				AdsCommonUtilExtn.getPersistence().update(dataObject);
			}
			opmHost.put("PROTOCOL", "https");
			opmHost.put("HOST", natAddress);
			opmHost.put("PORT", natMonitoringHttpsPort);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Error in saving monitoring NAT port",ex);
			throw new DCAPIException(1112001L ,"Error in saving monitoring NAT port", new String[]{ex.getLocalizedMessage()});
		}

		// Reached only after both saves succeeded.
		DBSynchronizer.syncWithSubscribers();
		try {
			// Certificate errors are only logged, so the saved settings are still returned.
			if (!SSLCertificateUtil.getInstance().isThirdPartySSLInstalled()) {
				logger.log(Level.INFO, "Distributing certificate to OpManager");
				CertificateUtil.distributeCertificate();
			} else {
				logger.log(Level.INFO, "No need to distributd certificate, since using third party certificate");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error in checking if third party SSL is configured",ex);
		}

		return returnMap;
	}
}
