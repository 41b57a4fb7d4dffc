/*
 * Refreshes license endpoint counts, lists the managed endpoints of OpManager, and deletes
 * endpoints across the DC, MDM and OpManager products through configured REST APIs.
 * deleteManagedEndpointsDetails splits a request's endpoints by type into three lists and hands
 * each to a per-product delete method. Each of these resolves the product id, the API id and the
 * headers, calls RestAPI.execute, and reduces the reply to one boolean status entry. After the
 * deletes it recounts license usage and bumps a stored counter. Every method logs any exception
 * and rethrows it as a generic internal-error DCAPIException, so the original cause appears only
 * in the log.
 */
package com.me.rmm.license.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RmmUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state between calls apart from the two helper instances, which each service instance
 * creates for itself.
 */
public class EndpointsService {
    
    private static Logger logger = Logger.getLogger("RmmLogger");
    
    RMMLicenseUtil  rmmLicenseUtil  =  new  RMMLicenseUtil();
    
    RMMLicenseService  rmmLicenseService  =  new RMMLicenseService();
    
    /**
     * Recounts managed endpoints first and only then reads usage details, so the returned map
     * reflects the fresh count. It holds updateStatus true plus every usage entry, and a usage key
     * with the same name would overwrite the flag.
     */
    public Map updateEndpointsCountDetails()  throws DCAPIException
    {
          		Map response = new HashMap();
          		
          		logger.log(Level.INFO, "Going to update endpoints Count by calling sub product APIs");

          		try
          		{
          			rmmLicenseUtil.updateManagedEndpointsCount();
          			
          			response.put("updateStatus", true);

          			response.putAll(rmmLicenseService.getLicenseUsageDetails());
          		} 
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in updating the endpoints Count ", e);
          			// Any failure, including one raised while reading usage details, surfaces as
          			// this same generic error, so callers cannot tell which step failed.
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}
          		return response;
    }
    
    /**
     * detailsMap must carry managedStatus and productTag, because calling toString on a missing
     * value throws and becomes an internal error. countDetails is cast without checking, and if
     * absent it is passed on as null.
     */
    public Map updateEndpointsCount( Map detailsMap)  throws DCAPIException
    {
          		Map response = new HashMap();
          		
          		try
          		{
          			String  managedStatusString  = (String) detailsMap.get("managedStatus").toString();
          			String  productTag  = (String) detailsMap.get("productTag").toString();
          			// endpointType is optional and defaults to 0. An Integer 101 becomes "101" and
          			// then 101L, while a value such as 101.0 fails parsing.
          			Long endpointTypeID = Long.valueOf(detailsMap.getOrDefault("endpointType", 0).toString());
          			List<Map<String, Object>>  deviceCountByCustomer  =  (List) detailsMap.get("countDetails");
          			// Parsing runs before the log and before the update, so a non-numeric status
          			// like "yes" changes nothing.
          			int  managedStatus  =  Integer.parseInt(managedStatusString);
          			
          			logger.log(Level.INFO, "Going to update endpoints Count for  product :"+productTag+"with managed status"+managedStatusString);
          			
          			RMMManagedEndpoints.getInstance().updateEndpointsCount(managedStatus,productTag,deviceCountByCustomer,endpointTypeID);
          			
          			response.put("updateStatus", true);
          			response.putAll(rmmLicenseService.getLicenseUsageDetails());
          		} 
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in updating the endpoints Count", e);
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}
          		return response;
    }
    
    /**
     * Pages through OpManager's managed endpoints and returns one map per JSON object. Non-object
     * array elements are skipped, a single non-empty object gives a one-element list, and a null
     * or empty reply gives an empty list instead of an error.
     */
    public List getOPMManagedEndpointsDetails(Integer pageNo , Integer pageSize, String endpointTypeID, String customerID, String endpointDisplayName, String sortOrder)  throws DCAPIException
    {
          		List responseList = new ArrayList() ;
          		
          		try
          		{
          		    String productTag = "OpManager";
          		    Long  productId  = AdsCommonUtilExtn.getProductIdByTagName( productTag );
          		    
          		    RestAPI restAPI = new RestAPI();
          		    
          		    Object responseJSON = null;
          		    
          		    Properties reqParams = new Properties();
          		    
                    // A pageNo or pageSize of 0 counts as not supplied and is omitted. The two ID
                    // filters are checked only for null, so an empty string is still sent.
                    if(pageNo != null && pageNo != 0) reqParams.put("pageNo",pageNo);
                    if(pageSize != null && pageSize != 0) reqParams.put("pageSize",pageSize);
                    if(endpointTypeID != null) reqParams.put("endpointTypeId",endpointTypeID);
                    if(customerID != null) reqParams.put("customerID",customerID);
                    if(endpointDisplayName != null && !endpointDisplayName.isEmpty()) reqParams.put("endpointDisplayName",endpointDisplayName);
                    if(sortOrder != null && !sortOrder.isEmpty()) reqParams.put("sortOrder",sortOrder);
                    		         
                    Long apiId = RestAPIUtil.getAPIId(productId, "GET_MANAGED_ENDPOINTS_DETAILS" );
                    Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
                    
                    responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps);
                    
                    if(responseJSON != null && !responseJSON.toString().isEmpty()){       
                        
                          logger.log(Level.INFO, "OPM Get Managed Endpoint Details API response "+ responseJSON.toString());

                         if( responseJSON instanceof JSONArray ){
                            JSONArray  jsonArray  =  (JSONArray) responseJSON;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Object json = jsonArray.get(i);
                                  if (json instanceof JSONObject) {
                                     JSONObject jsonObj = (JSONObject) json;
                                     responseList.add(CommonUtil.jsonObjectToMap(jsonObj));
                              }
                           }
                        }  
                        
                        else if (responseJSON instanceof JSONObject) {
                           JSONObject  jsonObject  = (JSONObject) responseJSON;
                           if(jsonObject.length() != 0)
                           responseList.add(CommonUtil.jsonObjectToMap(jsonObject));
                         }
                    }
          		} 
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in getting the endpoints Count ", e);
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}         
          		return responseList;
    }
    
    /**
     * deleteMap must be non-null and carry isDeleteAll, because the flags are unboxed before the
     * null check. When isDeleteAll is false, both deleteMgmtEndpoints and
     * deleteMonitoringEndpoints must be present too. The result holds dcEndpointDeleteStatus,
     * mdmEndpointDeleteStatus and opmEndpointDeleteStatus only for the products actually targeted.
     */
    public Map deleteManagedEndpointsDetails(Boolean inverseDelete , Map deleteMap )  throws DCAPIException
    {
          		Map statusMap = new HashMap();
          		
          		try
          		{
          		    Boolean  isDeleteAll  =  (Boolean) deleteMap.get("isDeleteAll");
          		    Boolean  deleteMgmtEndpoints  =  (Boolean) deleteMap.get("deleteMgmtEndpoints");
          		    Boolean  deleteMonitoringEndpoints  =  ( Boolean) deleteMap.get("deleteMonitoringEndpoints");
          		    	
          		    // Without an endpoints entry nothing is deleted or recounted, and an empty map
          		    // is returned.
          		    if((deleteMap != null && !deleteMap.isEmpty()) && deleteMap.containsKey("endpoints")) {
          		        	         
             		    List<Map> deleteList  = (ArrayList)deleteMap.get("endpoints");
             		    // An empty list is processed only for an inverse delete, which means
             		    // deleting everything except the listed endpoints. Otherwise the call
             		    // skips deletion, the recount and the counter.
             		    if (deleteList.size() > 0 || inverseDelete) {
                              // Routing goes by the string form of endpointTypeID, so 101 and
                              // "101" both go to DC computers, "201" goes to MDM, and every other
                              // value goes to OpManager. For example, types 101, "201" and 3 put
                              // one entry in each list. Every element must have endpointTypeID, or
                              // toString throws.
                              List<Map> dcList = deleteList.stream().filter(e -> e.get("endpointTypeID").toString().equalsIgnoreCase("101")).collect(Collectors.toList());
             			      List<Map> dcMdmList = deleteList.stream().filter(e -> e.get("endpointTypeID").toString().equalsIgnoreCase("201")).collect(Collectors.toList());
             			      List<Map> opmList = deleteList.stream().filter(e -> !e.get("endpointTypeID").toString().equalsIgnoreCase("201") && !e.get("endpointTypeID").toString().equalsIgnoreCase("101")).collect(Collectors.toList());
             			      logger.log(Level.INFO,"Delete Computer List :: " +dcList.toString());
             			      logger.log(Level.INFO,"Delete MDM List:: " +dcMdmList.toString());
             			      logger.log(Level.INFO,"Delete OPM devices List :: " +opmList.toString());
                       
             			    // The same inverseDelete flag reaches every target. In an inverse
             			    // delete, an empty dcList makes DC delete all of its computers, and an
             			    // empty dcMdmList sends an inverse MDM delete with no device ids.
             			    if (isDeleteAll) {
             			         statusMap.putAll(deleteDCEndpointsDetails("DC", dcList, inverseDelete));  
             			         statusMap.putAll(deleteMDMEndpointsDetails("DC", dcMdmList, inverseDelete));
             			         statusMap.putAll(deleteOPMEndpointsDetails("OpManager", opmList, inverseDelete));
                            	 
             			      } 
             			    else {
             			   
             			    	 if(deleteMgmtEndpoints)
             				     {         
                            	     statusMap.putAll(deleteDCEndpointsDetails("DC", dcList, inverseDelete));
                            	     statusMap.putAll(deleteMDMEndpointsDetails("DC", dcMdmList, inverseDelete));
                                    
             				     }          			   
             			    	 if(deleteMonitoringEndpoints)
             			    	 {
                            	     statusMap.putAll(deleteOPMEndpointsDetails("OpManager", opmList, inverseDelete));
             			    	 }
                            	 
             			      }
             			    // Runs even when some product reported false, so the license state
             			    // follows whatever the products actually removed.
             			    rmmLicenseUtil.setLicenseLimitExceededParam();
             			    rmmLicenseUtil.updateManagedEndpointsCount();
             			    // Increments once per request that reaches this point, not once per
             			    // device deleted.
             			    increaseShortfallDeviceResolvedCount();
             		      }
             	         
          		      }
               }
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in deleting the endpoints  ", e);
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}         
          		return  statusMap;
    }
    
    /**
     * An empty list with no inverse flag reports success without any network call. Otherwise the
     * body is a JSON object whose computerIDs value is the string form of the id list. For
     * example, ids 5 and 7 become "[5, 7]".
     */
    public Map deleteDCEndpointsDetails( String  productTag , List<Map> deleteList , Boolean inverseDelete )  throws DCAPIException
    {
          		Map responseList  = new HashMap() ; 
          		Boolean  deleteStatus  = Boolean.FALSE;
          		
          		try
          		{
          		    Long  productId  = AdsCommonUtilExtn.getProductIdByTagName( productTag );
          		    // A null inverseDelete fails to unbox here when the list is empty.
          		    if(deleteList.isEmpty() && !inverseDelete) {
          		    	deleteStatus = true;
          			}else {
          			    RestAPI restAPI = new RestAPI();
              		    Object responseJSON = null;
              		    Properties reqParams = new Properties();
              		    Properties queryParams = new Properties();
              		    queryParams.put("inverse", inverseDelete);
              		    List computerList = new ArrayList();
              		    
              		    for(Map endpointMap : deleteList){
              		    	computerList.add(endpointMap.get("endpointID"));
              		    }
              		    
              		    // An inverse delete with no ids to keep adds deleteAll=true to the query,
              		    // so the DC side removes every computer.
              		    if(inverseDelete && computerList.isEmpty())
              		    	queryParams.put("deleteAll", true);
              		    
              		    reqParams.setProperty("computerIDs", computerList.toString());
                        		         
                        Long apiId = RestAPIUtil.getAPIId(productId, "DELETE_DC_ENDPOINT_DETAILS" );
                        Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
                        responseJSON = restAPI.execute(productId, apiId, new JSONObject(reqParams).toString(), queryParams, headerProps);
                        if(responseJSON != null && !responseJSON.toString().isEmpty()){
                        	
                        	 logger.log(Level.INFO, "Response in deleting the endpoints from DC "+ responseJSON.toString());
                        	 if (responseJSON instanceof JSONObject) {
                                 JSONObject jsonObject = (JSONObject) responseJSON;
                                 // Success only when the reply is a JSON object whose status
                                 // prints as "true" in any case. Any other reply shape leaves the
                                 // status false.
                                 if(jsonObject.has("status" ) && jsonObject.get("status" ).toString().equalsIgnoreCase("true"))
                                 deleteStatus = true;
                             }		     
                        }		    
          			 }	    	
          		     responseList.put("dcEndpointDeleteStatus",deleteStatus);
          		}
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in deleting the endpoints from DC ", e);
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}
          		return  responseList;
    }
    
    /**
     * Sends form parameters for an MDM wipe-style delete across all customers, with the ids joined
     * by List.toString, for example "[11, 12]". The empty, non-inverse case succeeds locally, just
     * as it does for DC.
     */
    public Map deleteMDMEndpointsDetails( String  productTag , List<Map> deleteList , Boolean inverseDelete )  throws DCAPIException
    {
          		Map responseList  = new HashMap() ; 
          		Boolean  deleteStatus  = Boolean.FALSE;
          		
          		try
          		{
          			if(deleteList.isEmpty() && !inverseDelete) {
            		    	deleteStatus = true;
            			} else {
            				 Long  productId  = AdsCommonUtilExtn.getProductIdByTagName( productTag );
                 		    Object responseJSON = null;
                 		    List deviceList = new ArrayList();           		    
                 		    for(Map endpointMap : deleteList){
                 		    	deviceList.add(endpointMap.get("endpointID"));
                 		    }           		    
                 		    RestAPI restAPI = new RestAPI();
                 		    Properties reqParams = new Properties();
                 		    reqParams.setProperty("device_ids", deviceList.toString());
                 		    reqParams.setProperty("wipe_reason", "3");
                 		    reqParams.setProperty("other_reason", "Delete initiated from RMM");
                 		    reqParams.setProperty("all_customers", "true");
                 		    reqParams.setProperty("inverse", inverseDelete.toString());          		    
                   		         
                            Long apiId = RestAPIUtil.getAPIId(productId, "DELETE_MDM_ENDPOINT_DETAILS" );
                            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
                            
                            responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps, true);
                            if(responseJSON != null && !responseJSON.toString().isEmpty()){
                            	
                            	logger.log(Level.SEVERE, "Delete MDM Endpoints Details Response :: "+ responseJSON.toString());	  
                                if (responseJSON instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) responseJSON;
                                	// A reply missing either list leaves the status false. For
                                	// example, successlist [1] with failurelist [] gives true, and
                                	// any failure entry gives false.
                                	if(jsonObject.has("failurelist") && jsonObject.has("successlist")) {	
                                	     // If failurelist is not a JSON array, the cast throws and
                                	     // the call becomes an internal error.
                                	     JSONArray jsonArray =(JSONArray) jsonObject.get("failurelist");	
                                		 if(jsonArray.length() > 0) {
                                	         deleteStatus = false;		                			
                                		 }	
                                		 else
                                			 deleteStatus = true;	
                                	}
                                }
                            }  
            			}
                        responseList.put("mdmEndpointDeleteStatus",deleteStatus);
          		}
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in deleting the endpoints from MDM ", e);
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}
          		return  responseList;
    }
    
    
    /**
     * Unlike the DC and MDM methods, this mutates the caller's maps, renaming endpointID to
     * endpointName in each one. For an inverse delete it first rewrites deleteList in place, so
     * the list then names the endpoints to remove, not the ones to keep.
     */
    public Map deleteOPMEndpointsDetails( String  productTag , List<Map> deleteList, Boolean inverseDelete )  throws DCAPIException
    {
          		Map responseList  = new HashMap() ; 
          		Boolean  deleteStatus  = Boolean.FALSE;
          		
          		try
          		{
          			List opmDeleteList  = new ArrayList() ;
          			// Must run before the emptiness check, because the inverse rewrite decides
          			// which endpoints are sent.
          			if(inverseDelete!= null && inverseDelete) {
                        performInverseOperation(deleteList);
              		}
          			 
          			// After an inverse rewrite that leaves nothing, the flag still forces the API
          			// call, with an empty endpoints array.
          			if(deleteList.isEmpty() && !inverseDelete) {
        		    	 deleteStatus = true;
        			} else {
        					Long  productId  = AdsCommonUtilExtn.getProductIdByTagName( productTag );    		    
            		    for(Map endpointMap : deleteList){
            		    	// endpointID must be a String here, or the cast throws and the whole
            		    	// delete fails.
            		    	String endpointName = (String) endpointMap.get("endpointID");
            		    	endpointMap.put("endpointName",endpointName);
            		    	endpointMap.remove("endpointID");  
            		    	opmDeleteList.add(CommonUtil.mapToJSONObject(endpointMap));
            		    } 	    
            		         
            		    RestAPI restAPI = new RestAPI();
            		    Object responseJSON = null;
                		Properties queryParams = new Properties();
                		JSONObject reqParams = new JSONObject();
                		reqParams.put("endpoints", opmDeleteList);            		                 
                		            		                  
                        Long apiId = RestAPIUtil.getAPIId(productId, "DELETE_OPM_ENDPOINT_DETAILS" );
                        Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
                        responseJSON = restAPI.execute(productId, apiId,reqParams.toString() , queryParams, headerProps);
                        if(responseJSON != null && !responseJSON.toString().isEmpty()){
                            	
                            logger.log(Level.INFO, " OPM Delete API "+ "response "+ responseJSON.toString());		                			
                            if (responseJSON instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) responseJSON;
                                   	// Any reply object containing result counts as success,
                                   	// whatever the value of result is.
                                   	if(jsonObject.has("result")) {
                            	        deleteStatus = true;		                			
                            	    }				         
                            }
                        }	
        			}
          			responseList.put("opmEndpointDeleteStatus",deleteStatus);
          		}
          		catch (Exception e)
          		{
          			logger.log(Level.INFO, "Exception in deleting the endpoints from MDM ", e);
          			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
          		}
          		return  responseList;
    }
    
    /**
     * Fetches every OpManager endpoint with no paging parameters, keeps those whose endpoint value
     * is not among opmList's endpointID strings, and replaces opmList's contents with them. For
     * example, if OpManager returns a, b and c and opmList holds b, opmList becomes [a, c].
     */
    public void performInverseOperation(List<Map> opmList) throws DCAPIException{
    	
    	try {
    		     List<Map> deleteList = new ArrayList<Map>();
    		     RestAPI restAPI = new RestAPI();
    		     Properties reqParams = new Properties(); 
                 Long productId  = AdsCommonUtilExtn.getProductIdByTagName("OpManager" );
                 Long apiId = RestAPIUtil.getAPIId(productId, "GET_MANAGED_ENDPOINTS_DETAILS");
    		     Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
    		     Object responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps);
    			 logger.log(Level.SEVERE, "Get OPM Endpoints Details Response :: "+ responseJSON);
    			 List idList = new ArrayList();
    			 for (Map endpointMap : opmList) {
  		 	         // Ids are compared as strings, so 5 and "5" match. Every entry in opmList
  		 	         // must have an endpointID.
  		 	         idList.add(endpointMap.get("endpointID").toString());
  		         }
    			// If the reply is null, empty or not an array, deleteList stays empty, and the
    			// clear below leaves opmList empty.
    			if(responseJSON != null && !responseJSON.toString().isEmpty() && responseJSON instanceof JSONArray){
      		    	
      		        JSONArray jsonArray = (JSONArray) responseJSON;
      		        for (int i = 0; i < jsonArray.length(); i++) {
      		             Object json = jsonArray.get(i);

      		             if (json instanceof JSONObject) {
      		                 JSONObject jsonObj = (JSONObject) json;
      		                 Map detailsMap = new HashMap();
      		                 // org.json's get throws when endpoint, endpointTypeId or customerId
      		                 // is missing, which aborts the whole inverse operation.
      		                 if(!idList.contains(jsonObj.get("endpoint").toString())) {
      		                	 detailsMap.put("endpointID",jsonObj.get("endpoint"));
      		                 	 detailsMap.put("endpointTypeID",jsonObj.get("endpointTypeId"));
      		                 	 detailsMap.put("customerID",jsonObj.get("customerId"));
      		                 	 deleteList.add(detailsMap);
      		                 }
      		             }
      		        }
      		    }
    			// The list is cleared and refilled instead of reassigned, so the caller's
    			// reference sees the result. The caller's list must therefore be mutable.
    			opmList.clear();
		    	opmList.addAll(deleteList);
		    	logger.log(Level.SEVERE, "Delete OPM devices List in inverse operation :: " +deleteList.toString());
    		    return;			
    	} catch (Exception e)
		{
			logger.log(Level.INFO, "Exception in getting the endpoints from OPM for inverse deletion operation ", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
		}         
    	
    	
    }

    /**
     * Increase value of ShortfallDeviceResolvedCount parameter in RMMParam.
     *
     */
    private void increaseShortfallDeviceResolvedCount() {
        logger.log(Level.INFO, "Inside EndpointsService:increaseShortfallDeviceResolvedCount()");
        int shortfallDeviceResolvedCount = 0;
        // A missing parameter counts as 0, so the first call stores "1". A non-numeric stored
        // value throws, and since the caller's deletes are already done, the request still reports
        // an internal error.
        String shortfallDeviceResolvedCountStr = RmmUtil.getValueFromRmmParam("ShortfallDeviceResolvedCount");
        if (shortfallDeviceResolvedCountStr != null) {
            shortfallDeviceResolvedCount = Integer.parseInt(shortfallDeviceResolvedCountStr);
        }
        shortfallDeviceResolvedCount++;
        RmmUtil.saveOrUpdateRmmParam("ShortfallDeviceResolvedCount", String.valueOf(shortfallDeviceResolvedCount));
    }

}
