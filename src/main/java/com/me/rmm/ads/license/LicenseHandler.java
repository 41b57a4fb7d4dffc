/*
 * Pushes a bundled parent license to each integrated component product through that product's REST
 * API, and reports license and reachability details for the components. upgradeLicense resets the
 * class-wide result arrays. It then runs applyComponentsLicense, which calls
 * LicenseManager.applyBundledParentLicense for each eligible product and checks the reply with
 * isLicenseUpdateSuccess. Finally it copies the results back into the caller's licenseJson. The
 * components map is loaded once when the class loads and is read by every lookup here.
 * getLicenseComponentDetails and checkforRunningStatus walk that map independently of any upgrade
 * run.
 */
package com.me.rmm.ads.license;

import com.manageengine.ads.fw.license.LicenseXMLParser;
import com.manageengine.ads.fw.util.jumpto.JumpToHandler;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RmmUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseHandler extends com.manageengine.ads.fw.license.LicenseHandler {

    private static Logger logger = Logger.getLogger("LicenseLogger");
    /**
     * Per-run results, holding product IDs as strings, except failedComponentsDetails, which holds
     * the raw product responses. They are static and replaced at the start of each upgradeLicense
     * call, so they only ever describe the most recent run.
     */
    private static JSONArray appliedComponents = null;
    private static JSONArray failedComponents  = null;
    private static JSONArray failedComponentsDetails  = null;
    private static JSONArray availableComponents = null;
    private static JSONArray availableComponentsDetails = null;
    /**
     * Maps a component name to its product name. It is filled once in the static block below and
     * never refreshed by this class.
     */
    private static JSONObject components = null;
    static {
        components =AdsCommonUtilExtn.getLicenseComponents();
    }

    /**
     * Entry point for a license upgrade. It mutates licenseJson by adding appliedComponents,
     * failedComponents and failedComponentsDetails, and it never throws from the apply step:
     * failures are logged and the method returns normally.
     */
    public static void upgradeLicense(JSONObject licenseJson) throws Exception {
        appliedComponents = new JSONArray();
        failedComponents  = new JSONArray();
        failedComponentsDetails = new JSONArray();
        availableComponents = new JSONArray();
        availableComponentsDetails = new JSONArray();
        // The finally block runs even after the catch's return, so licenseJson always receives the
        // arrays. This includes partial results for products handled before an exception.
        try{
            applyComponentsLicense(licenseJson);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "RMMLicense : Exception while upgrading the license file for components", ex);
            return ;
        }finally{
            licenseJson.put("appliedComponents",appliedComponents);
            licenseJson.put("failedComponents",failedComponents);
            licenseJson.put("failedComponentsDetails",failedComponentsDetails);
            logger.log(Level.INFO, "**********************************************************************");
            logger.log(Level.INFO, "RMMLicense : Success Components : {0}", appliedComponents);
            logger.log(Level.INFO, "RMMLicense : Failed Components : {0}", failedComponents);
            logger.log(Level.INFO, "RMMLicense : Failed Components Details : {0}", failedComponentsDetails);
            logger.log(Level.INFO, "**********************************************************************");
        }
    }

    /**
     * Walks the product list in order and stops at the first component that fails. An earlier
     * success stays in appliedComponents, while later products are neither attempted nor listed
     * anywhere.
     */
    private static void applyComponentsLicense(JSONObject licenseJson) throws Exception{

        try{
            JSONArray productList = RmmUtil.getProductList();
            logger.log(Level.INFO, "RMMLicense : Upgrading license in component products ... ");
            for(int i=0;i<productList.length();i++){
                JSONObject productDetails = productList.getJSONObject(i);
                String componentName  = productDetails.getString("COMPONENT_NAME");
                String productName    = productDetails.getString("PRODUCT_NAME");
                Long productId        = productDetails.getLong("PRODUCT_ID");
                // Only products whose component name is in the components map and which are
                // integrated are attempted. Other products are skipped and appear in neither
                // result list.
                if(components.has(componentName) && AdsCommonUtilExtn.isProductIntegrated(productName)){
                    Object responseResult = null;
                    // If the product lacks the UPGRADE_BUNDLED_LICENSE API, responseResult stays
                    // null. isLicenseUpdateSuccess then returns false, so the product is recorded
                    // as failed with a null detail entry.
                    boolean isAPIPresent  = RestAPIUtil.checkApiExists(productId, "UPGRADE_BUNDLED_LICENSE");
                    try{
                        if(isAPIPresent){
                            responseResult = LicenseManager.applyBundledParentLicense(productId,licenseJson);
                        }
                    } catch(Exception ex) {
                        logger.log(Level.SEVERE,  "RMMLicense : Unable to upgrade license for component  in " + componentName, ex);
                        failedComponents.put(productId.toString());
                        // This return ends the whole loop, not just this product.
                        return;
                    }
                    if(!isLicenseUpdateSuccess(productId,responseResult)){
                        logger.log(Level.SEVERE,"RMMLicense : Invalid License File! Component Name : "+componentName);
                        failedComponents.put(productId.toString());
                        failedComponentsDetails.put(responseResult);
                        return;
                    }
                    logger.log(Level.SEVERE,"RMMLicense : License applied successfully for the component: "+componentName);
                    appliedComponents.put(productId.toString());
                }
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE,"RMMLicense : Exception in applyComponentsLicense:",ex);
            // Rethrown so upgradeLicense's catch logs it. Because that catch returns, the
            // exception does not reach upgradeLicense's caller.
            throw ex;
        }
    }

    private static JSONObject getComponentsLicense(LicenseXMLParser xmlParser)throws Exception{
        JSONObject componentVsLicense = new JSONObject();
        try{
            Iterator it = components.keys();
            while(it.hasNext()){
                String componentName  = (String) it.next();
                String productName    = components.getString(componentName);
                JSONObject productDetails = AdsCommonUtilExtn.getADSProductDetails(productName);
                Long productId = productDetails.getLong("PRODUCT_ID");
                Boolean isComponentEnabled = productDetails.getBoolean("IS_ENABLED");
                String licenseComponentName = productName;
                boolean isComponentNamePresent = false;
                if(xmlParser.isComponentPresent(componentName)){
                    isComponentNamePresent = true;
                    licenseComponentName = componentName;
                }
                if((isComponentNamePresent || xmlParser.isComponentPresent(licenseComponentName)) && isComponentEnabled){
                    String componentLicense = xmlParser.getComponentLicense(licenseComponentName);
                    if(AdsCommonUtilExtn.isProductIntegrated(productName)){
                        if(componentLicense!=null){
                            componentVsLicense.put(componentName,componentLicense);
                        }else{ //Component integrated but no license found for it
                            failedComponents.put(productId.toString());
                            failedComponentsDetails.put(new JSONObject().put(productId.toString(), "ads.header.tab_component.license.invalid_component_license"));
                        }
                    }else{
                        if(componentLicense!=null){
                            componentVsLicense.put(componentName,componentLicense);
                        }
                        availableComponents.put(productId.toString());
                        availableComponentsDetails.put(new JSONObject().put(productId.toString(), "ads.header.tab_component.license.component_not_integrated"));
                        failedComponents.put(productId.toString());
                    }
                }
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE,"RMMLicense : Exception in getComponentsLicense:"+ex.getMessage());
        }
        return componentVsLicense;
    }

    /**
     * Success depends on the product tag. For DC, the reply must contain licenseUpgradeStatus set
     * to true; {"licenseUpgradeStatus":false} gives false. For OpManager, any reply containing a
     * message key counts, whatever its value. Any other tag, a null or empty reply, or a
     * non-JSONObject reply (such as the empty-string default from applyBundledParentLicense)
     * yields false.
     */
    private static boolean isLicenseUpdateSuccess(Long productId,Object responseResult)throws Exception{
        Boolean status = false;
        if(responseResult!=null && !responseResult.toString().isEmpty() && responseResult instanceof JSONObject){
            JSONObject responseJson = (JSONObject)responseResult;
            String productTag = AdsCommonUtilExtn.getProductTagName(productId);
            if(productTag.equalsIgnoreCase("DC") && responseJson.has("licenseUpgradeStatus") && responseJson.getBoolean("licenseUpgradeStatus")){
                status = true;
            }
            if(productTag.equalsIgnoreCase("OpManager") && responseJson.has("message")){
                status = true;
            }
        }
        return status;
    }
    /**
     * Calls the product's GET_LICENSE_DETAILS API and returns its JSON reply. It returns null if
     * the API lookup, the call or the parsing throws.
     */
    public static JSONObject getComponentDetails(Long productId){
        JSONObject responseResult = null;
        try {
            Long apiId = RestAPIUtil.getAPIId(productId, "GET_LICENSE_DETAILS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            RestAPI api = new RestAPI();
            // setProperty replaces any X-Customer value that came with the stored API headers, so
            // this call always sends 1.
            headerProps.setProperty("X-Customer", "1");
            api.execute(productId, "GET_LICENSE_DETAILS", new Properties(), headerProps);
            responseResult = api.getResponseJSON();
            logger.log(Level.FINE,responseResult.toString());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"RMMLicense : Exception in getting license details", ex);
        }
        return responseResult;
    }

    /**
     * Builds a map from component name to that component's license details plus RUNNING_STATUS and
     * IS_INTEGRATED. Each component has its own try block, so one failing lookup drops only that
     * component from the result. An outer failure, such as reading the settings, returns an empty
     * map.
     */
    public static Map getLicenseComponentDetails(){
        Map componentsDetails = new HashMap();
        try {
            JSONObject settings = JumpToHandler.getProductSettingsWOPC();
            Set<String> componentNames = CommonUtil.jsonObjectToMap(components).keySet();
            for (String componentName : componentNames) {
                try {
                    JSONObject productInfo = AdsCommonUtilExtn.getADSProductDetails(components.getString(componentName));
                    Long priorityId = productInfo.getLong("PRIORITY_ID");
                    Long productId = productInfo.getLong("PRODUCT_ID");
                    // Settings are keyed by the product's priority ID as a string. A missing key
                    // throws here, which leaves this component out of the map.
                    JSONObject productDetails = settings.getJSONObject(priorityId.toString());
                    JSONObject responseResult = null;
                    // License details are requested only for integrated products. IS_INTEGRATED
                    // missing from the settings is treated as false.
                    if (productDetails.has("IS_INTEGRATED") && productDetails.getBoolean("IS_INTEGRATED")) {
                        responseResult = getComponentDetails(productId);
                    }
                    // A non-integrated product, or a failed fetch, still gets an entry, built on
                    // an empty object, carrying the status fields added below.
                    responseResult = responseResult==null?new JSONObject():responseResult;
                    responseResult.put("RUNNING_STATUS", JumpToHandler.testConnection(AdsCommonUtilExtn.getProductURL(productInfo.getLong("PRODUCT_ID")), 2500));
                    responseResult.put("IS_INTEGRATED", productDetails.has("IS_INTEGRATED") ? productDetails.getBoolean("IS_INTEGRATED") : false);
                    componentsDetails.put(componentName, CommonUtil.jsonObjectToMap(responseResult));
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "RMMLicense : Error occured while fetching License Details of Component : " + componentName, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"RMMLicense : Exception in fetching License Details of Component", ex);
        }
        return componentsDetails;
    }
    /**
     * Same per-component walk as getLicenseComponentDetails but without any license call. Each
     * list entry holds RUNNING_STATUS, IS_INTEGRATED and PRODUCT_ID, and a component whose lookup
     * throws is simply absent from the list.
     */
    public static List checkforRunningStatus(){
            List statusList = new ArrayList();
            try {
                JSONObject settings = JumpToHandler.getProductSettingsWOC(null);
                Set<String> componentNames = CommonUtil.jsonObjectToMap(components).keySet();
                for (String componentName : componentNames) {
                    try {
                        JSONObject productInfo = AdsCommonUtilExtn.getADSProductDetails(components.getString(componentName));
                        Long priorityId = productInfo.getLong("PRIORITY_ID");
                        Long productId = productInfo.getLong("PRODUCT_ID");
                        JSONObject productDetails = settings.getJSONObject(priorityId.toString());
                        Map responseResult = null;
                        responseResult = responseResult==null?new HashMap():responseResult;
                        responseResult.put("RUNNING_STATUS", JumpToHandler.testConnection(AdsCommonUtilExtn.getProductURL(productInfo.getLong("PRODUCT_ID")), 2500));
                        responseResult.put("IS_INTEGRATED", productDetails.has("IS_INTEGRATED") ? productDetails.getBoolean("IS_INTEGRATED") : false);
                        responseResult.put("PRODUCT_ID", productId);
                        statusList.add(responseResult);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "RMMLicense : Error occured while fetching running status Details of Component : " + componentName, ex);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "RMMLicense : Exception in fetching running status Details", ex);
        }
        return statusList;
    }
}
