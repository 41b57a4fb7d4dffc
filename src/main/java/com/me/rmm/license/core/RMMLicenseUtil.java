/*
 * Handles the licensing side of the RMM server: it applies an upgraded license, collects
 * managed-endpoint counts from the integrated products over REST, and builds the
 * purchased-versus-managed count report shown during an upgrade. The report is built in a shared
 * "countDetailsMap" inside the caller's licenseUpgradeDetails map. addMachinesCountDetails and
 * addUsersCountDetails fill that map, addShortfallDetails marks any overuse, and
 * generateCountsResponse then swaps it for a "countDetails" list, so it must run last. The class
 * also moves the management and monitoring components to the free edition and keeps the per-user
 * "RMM_LICENSE_LIMIT_EXCEEDED" parameter in step with the endpoint license state.
 */
package com.me.rmm.license.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.Details;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.manageengine.ads.fw.api.RestAPI;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserHandler;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.license.LicenseHandler;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.server.dao.RemoteOfficeDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless helper; each method works only on its arguments, the static loggers and external
 * handlers, so the shared singleton needs no locking beyond its creation.
 */
public class RMMLicenseUtil {

    /**
     * General log for endpoint-count syncing, date handling and the limit-exceeded parameter,
     * while licenseLogger below takes the upgrade, shortfall and free-edition messages.
     */
    private static Logger logger = Logger.getLogger("RmmLogger");
    private static Logger licenseLogger = Logger.getLogger("LicenseLogger");

    /**
     * Created lazily by getInstance; the method is synchronized so concurrent first calls still
     * share a single instance.
     */
    protected static RMMLicenseUtil sUtil = null;

    /**
     * Sentinel returned by parseCountToInt for an "unlimited" count; the count builders turn it
     * into the string "Unlimited" before it reaches the count map.
     */
    private static final int UNLIMITED_CODE = -1;

    public static synchronized RMMLicenseUtil getInstance() {
        if (sUtil == null) {
            sUtil = new RMMLicenseUtil();
        }
        return sUtil;
    }

    /**
     * Static, so it can be called without the singleton; the returned map is the API status, not
     * the license data.
     */
    public static Map upgradeLicense(JSONObject licenseJson) throws DCAPIException {
        Map status = new HashMap();
        try {
            // A null result means the license was rejected, and a non-null result is parsed as a
            // JSON array of the components that took the license.
            String componentsList = LicenseHandler.upgrade(licenseJson);
            if (componentsList != null) {
                JSONArray successComponents = new JSONArray(componentsList);
                if (successComponents.length() > 0) {
                    // Exactly two successful components counts as a full upgrade; one component
                    // gives the partial-failure status with fixed error codes, and an empty array
                    // leaves the status map empty.
                    if (successComponents.length() == 2) {
                        status.put("licenseUpgradeStatus", true);
                    } else {
                        status.put("errorCode", "200300");
                        status.put("errorMsg", "License applied partially. please contact support");
                        Map errorDetails = new HashMap();
                        errorDetails.put("errorCode", "1234");
                        errorDetails.put("errorMsg", "DC/OPM component failure Msg");
                        status.put("errorDetails", errorDetails);
                    }
                }
            } else {
                status.put("errorCode", "200212");
                status.put("errorMsg", "Invalid license file");
            }
        } catch (Exception e) {
            throw new DCAPIException(DCAPIErrorCodes.INVALID_LICENSE, "Invalid license File");
        }
        return status;
    }

    /**
     * Queries each integrated product in turn for its managed counts and stores them through
     * setManagedEndpointsCount; the first product that fails rethrows, so products after it are
     * not updated in that run.
     */
    public void updateManagedEndpointsCount() throws Exception {
        Map countMap = new HashMap();
        Map productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
        Set<Long> productIds = productIdTagNames.keySet();
        logger.log(Level.INFO, "Managed endpoint count before updating :: " + RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount());
        for (Long productId : productIds) {
            try {
                String productTag = productIdTagNames.get(productId).toString();
                RestAPI restAPI = new RestAPI();
                restAPI.execute(productId, "GET_MANAGED_ENDPOINTS_COUNT");
                String response = restAPI.getResponseText();
                logger.log(Level.FINE, "updateManagedEndpointsCount response : " + response);
                Object responseJSON = restAPI.getResponseJSON();
                // The response is checked and split by product tag before storing, so a malformed
                // response throws here and never reaches the stored counts.
                countMap = getManagedEndpointsCount(productTag, responseJSON);
                setManagedEndpointsCount(countMap, productTag);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in getting managed count for product :: " + productId, e);
                throw e;
            }
        }
    }

    /**
     * Only the "DC" and "OpManager" tags store anything; any other tag falls through to the
     * closing log line with no change.
     */
    public void setManagedEndpointsCount(Map countMap, String productTag) throws Exception {
        try {
            if (productTag.equalsIgnoreCase("DC")) {

                ObjectMapper mapper = new ObjectMapper();
                // A key absent from countMap, because getManagedEndpointsCount only adds it when
                // the value is a JSON array, gives null here and the resulting exception is logged
                // and rethrown.
                ArrayList endpointsList = mapper.readValue(countMap.get("computerCountDetails").toString(), ArrayList.class);
                logger.log(Level.FINE, "computerCountDetails : " + endpointsList.toString());
                // Computer and mobile device counts are stored in two calls that differ only in
                // the last argument, 101 for computers and 201 for devices.
                RMMManagedEndpoints.getInstance().setEndpointsCount(1, productTag, endpointsList, new Long("101"));
                endpointsList = mapper.readValue(countMap.get("deviceCountDetails").toString(), ArrayList.class);
                logger.log(Level.FINE, "deviceCountDetails : " + endpointsList.toString());
                RMMManagedEndpoints.getInstance().setEndpointsCount(1, productTag, endpointsList, new Long("201"));

            }
            if (productTag.equalsIgnoreCase("OpManager")) {

                ObjectMapper mapper = new ObjectMapper();
                ArrayList endpointsList = mapper.readValue(countMap.get("countDetails").toString(), ArrayList.class);
                logger.log(Level.FINE, "countDetails : " + endpointsList.toString());
                RMMManagedEndpoints.getInstance().setEndpointsCount(1, productTag, endpointsList, null);
                // After storing the current OpManager list, entries no longer in that list are
                // removed, so the stored set matches the latest response.
                RMMManagedEndpoints.getInstance().removeUnManagedEndpointsCount(productTag, endpointsList, null);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in setting managed count for product :: " + productTag, e);
            throw e;
        }
        logger.log(Level.INFO, "Managed endpoint count after updating :: " + RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount());
    }

    /**
     * Validates the product's response and copies its count arrays into a map whose keys
     * setManagedEndpointsCount expects; a tag other than "DC" or "OpManager" returns an empty map.
     */
    public Map getManagedEndpointsCount(String productTagName, Object responseJSON) throws Exception {
        Map countMap = new HashMap();
        int managedEndpointCount = 0;
        try {
            if (responseJSON != null) {
                logger.log(Level.FINE, "Get managed count api response:: for product" +productTagName+" is"+responseJSON.toString());
            }
            if (productTagName.equalsIgnoreCase("DC")) {
                // Null, empty or non-object responses throw, so a product that answers with an
                // array or plain text is treated as a failure.
                if ((responseJSON == null || responseJSON.toString().isEmpty()) || !(responseJSON instanceof JSONObject)) {
                    throw new Exception("Unable to get dc manged device count");
                }
                JSONObject jsonObject = (JSONObject) responseJSON;
                if (jsonObject.length() == 0 || !jsonObject.has("managedComputerCount")) {
                    throw new Exception("Unable to get DC computer manged device count");
                }
                // A present key whose value is not an array is skipped silently instead of
                // throwing, leaving that key out of the map.
                if (jsonObject.get("managedComputerCount") instanceof JSONArray) {
                     countMap.put("computerCountDetails", (JSONArray) jsonObject.get("managedComputerCount"));
                }

                // Repeats the emptiness check for the second key; an object with
                // "managedComputerCount" but no "managedDeviceCount" still throws, after the
                // computer entry was added to the discarded map.
                if (jsonObject.length() == 0 || !jsonObject.has("managedDeviceCount")) {
                    throw new Exception("Unable to get  DC mobile manged device count");
                }
                if (jsonObject.get("managedDeviceCount") instanceof JSONArray) {
                    countMap.put("deviceCountDetails", (JSONArray) jsonObject.get("managedDeviceCount"));
                }
            } else if (productTagName.equalsIgnoreCase("OpManager")) {
                if ((responseJSON == null || responseJSON.toString().isEmpty()) || !(responseJSON instanceof JSONObject)) {
                    throw new Exception("Unable to get DC manged device count");
                }
                JSONObject jsonObject = (JSONObject) responseJSON;
                if (jsonObject.length() == 0 || !jsonObject.has("countDetails")) {
                    throw new Exception("Unable to get DC computer manged device count");
                }
                if (jsonObject.get("countDetails") instanceof JSONArray) {
                    countMap.put("countDetails", (JSONArray) jsonObject.get("countDetails"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting managed count details :: " + productTagName, e);
            throw e;
        }
        return countMap;
    }

    /**
     * Public entry point for the endpoint row of the upgrade count report; the caller's map must
     * already hold "countDetailsMap".
     */
    public void addMachinesCountDetails(Details newLicenseFileDetails, Map<String, Object> licenseUpgradeDetails) throws DCAPIException {
        addEndpointsCount(newLicenseFileDetails, licenseUpgradeDetails);
    }

    /**
     * A missing or empty count map is only logged, so calling this before the count builders has
     * no effect.
     */
    public void addShortfallDetails(Map<String, Object> licenseUpgradeDetails) {
        HashMap<String, Map<String, Object>> countDetailsMap = (HashMap<String, Map<String, Object>>) licenseUpgradeDetails.get("countDetailsMap");
        if (countDetailsMap != null && !countDetailsMap.isEmpty()) {
            addGeneralShortfallDetails(countDetailsMap);
        } else {
            licenseLogger.log(Level.INFO, "RMMLicense : Shortfall map is empty ... ");
        }
    }

    /**
     * Returns true as soon as any entry carries a "shortfall" key, which
     * addGeneralShortfallDetails adds only when managed exceeds purchased.
     */
    public boolean isShortfallPresent(Map<String, Map<String, Object>> countDetailsMap) throws DCAPIException {
        licenseLogger.log(Level.INFO, "RMMLicense : Checking for shortfall in countmap ... ");
        try {
            for (String key : countDetailsMap.keySet()) {
                if ((countDetailsMap.get(key)).containsKey("shortfall")) {
                    licenseLogger.log(Level.INFO, "RMMLicense : Shortfall present ... ");
                    return true;
                }
            }
        } catch (Exception e) {
            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in checking for shortfall in countmap ... ");
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR, "Internal server error");
        }
        licenseLogger.log(Level.INFO, "RMMLicense : No shortfall ... ");
        return false;
    }

    /**
     * Turns the keyed count map into a list for the response, adding each map key as "type", e.g.
     * "endpoints" with managed 120 and purchased 100 becomes one list entry holding those values
     * plus type "endpoints".
     */
    public void generateCountsResponse(Map<String, Object> licenseUpgradeDetails) {
        HashMap<String, Map<String, Object>> countDetailsMap = (HashMap<String, Map<String, Object>>) licenseUpgradeDetails.get("countDetailsMap");
        List<Map<String, Object>> countDetails = new ArrayList<>();
        for (String key : countDetailsMap.keySet()) {
            Map<String, Object> countMap = countDetailsMap.get(key);
            // The entry maps are changed in place, so the caller's original maps also gain the
            // "type" key.
            countMap.put("type", key);
            countDetails.add(countMap);
        }
        // Removing the keyed map means a later call to this method or to the shortfall methods
        // finds no "countDetailsMap" and fails or does nothing.
        licenseUpgradeDetails.remove("countDetailsMap");
        licenseUpgradeDetails.put("countDetails", countDetails);
    }

    //Adds the shortfall (managed minus purchased) to each entry of the count details map
    public void addGeneralShortfallDetails(Map<String, Map<String, Object>> countDetailsMap) {
        licenseLogger.log(Level.INFO, "RMMLicense : Adding Shortfall details ...");
        for (String key : countDetailsMap.keySet()) {
            Map<String, Object> countMap = countDetailsMap.get(key);
            if (countMap.containsKey("purchased")) {
                // Unlimited entries never get a shortfall; otherwise both values must be Integer
                // objects or the cast throws.
                if (!countMap.get("purchased").equals("Unlimited")) {
                    int purchased = (Integer) countMap.get("purchased");
                    int managed = (Integer) countMap.get("managed");
                    // Worked example: purchased 100 and managed 120 store shortfall 20, while
                    // equal counts or managed below purchased add no key at all.
                    if (purchased < managed) {
                        countMap.put("shortfall", (managed - purchased));
                    }
                }
            }
        }
        licenseLogger.log(Level.INFO, "RMMLicense : Shortfall details - {0}", countDetailsMap);
    }

    //Adds the purchased and managed users count to the count details map
    public void addUsersCountDetails(Details newLicenseFileDetails, Map<String, Object> licenseUpgradeDetails) throws DCAPIException {
        Hashtable licenseUsersProps = newLicenseFileDetails.getComponentProperties("Technicians");
        // The free-edition user limit is the default, used when the new license has no
        // "Technicians" component or that component has no "NumberOfTechnicians" entry.
        int purchasedUsers = FreeEditionHandler.getInstance().getFreeEditionUsers();
        if (licenseUsersProps != null && licenseUsersProps.containsKey("NumberOfTechnicians")) {
            purchasedUsers = parseCountToInt((String) licenseUsersProps.get("NumberOfTechnicians"));
        }
        // Managed users are the users that have a login, counted at call time rather than read
        // from the license.
        int managedUsers = DMUserHandler.getUsersCountWithLogin();
        Map<String, Object> usersCountMap = new HashMap<>();
        usersCountMap.put("managed", managedUsers);
        usersCountMap.put("purchased", purchasedUsers == UNLIMITED_CODE ? "Unlimited" : purchasedUsers);
        // The map is looked up, not created, so a caller that did not put "countDetailsMap" into
        // licenseUpgradeDetails gets a NullPointerException here.
        HashMap<String, Map<String, Object>> countDetailsMap = (HashMap<String, Map<String, Object>>) licenseUpgradeDetails.get("countDetailsMap");
        licenseLogger.log(Level.INFO, "RMMLicense : User Count Details - {0}", usersCountMap);
        countDetailsMap.put("users", usersCountMap);
    }

    /**
     * True whenever the license has an "EndpointManagement" component, whatever that component's
     * properties contain.
     */
    public Boolean isEndpointServiceEnabled(Details newLicenseFileDetails) {
        Boolean isEndpointEnabled = Boolean.FALSE;
        Properties endpointProp = newLicenseFileDetails.getComponentProperties("EndpointManagement");
        if (endpointProp != null) {
            isEndpointEnabled = true;
        }
        return isEndpointEnabled;
    }

    //Method for checking and adding computer details count 
    private void addEndpointsCount(Details newLicenseFileDetails, Map<String, Object> licenseUpgradeDetails) throws DCAPIException {
         String propertyKey = "NumberOfEndpoint";
        Properties endPointManagementProps = newLicenseFileDetails.getComponentProperties("EndpointManagement");
        int numberOfEndpoints;
        // A license without the endpoint component falls back to the free-edition endpoint limit
        // instead of failing.
        if (endPointManagementProps == null) {
            numberOfEndpoints = FreeEditionHandler.getInstance().getFreeEditionEndpoints();
        } else {
            // If the component exists but lacks "NumberOfEndpoint", a null count reaches
            // parseCountToInt and becomes a bad-request error with the message "Count (null) not
            // valid".
            numberOfEndpoints = parseCountToInt(endPointManagementProps
                    .getProperty(propertyKey));
        }
        
        Map<String, Object> endpointsCountMap = new HashMap<>();
        // The managed value comes from the stored counts that updateManagedEndpointsCount keeps,
        // so it is only as current as the last sync.
        endpointsCountMap.put("managed", RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount());
        endpointsCountMap.put("purchased", numberOfEndpoints == UNLIMITED_CODE ? "Unlimited" : numberOfEndpoints);
        licenseLogger.log(Level.INFO, "RMMLicense : Endpoints Count Details - {0}", endpointsCountMap);
        HashMap<String, Map<String, Object>> countDetailsMap = (HashMap<String, Map<String, Object>>) licenseUpgradeDetails.get("countDetailsMap");
        countDetailsMap.put("endpoints", endpointsCountMap);
    }

    //Methods related to free edition migration
    //for Desktop central the migration means deleting all technicians other that current one
    public void convertToFreeEdition(long loginId) throws DCAPIException {
        licenseLogger.log(Level.INFO, "RMMLicense : Migrating Management component to Free Edition ... ");
        LicenseEvent licenseEvent = new LicenseEvent();
        try {
            // Removing the other users comes first, so the current login stays as the only user of
            // the free edition.
            DMOnPremiseUserHandler.deleteDCUsersExceptCurrent(loginId);
            
            //Check if contains Distributed Server
            RemoteOfficeDao remoteOfficeDao = new RemoteOfficeDao();
            Boolean hasDS = remoteOfficeDao.isManagedRemoteOffices();
            if(hasDS){
                // A managed remote office only raises a visible warning message; it does not stop
                // the migration.
                MessageProvider.getInstance().unhideMessage("INCOMPATIBLE_DS_LICENSE");
            }
            // Listeners are told of the change before the free-edition flags are written, with an
            // empty LicenseEvent.
            LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
            SyMUtil.updateSyMParameter("free_edition_computer_defined", "true");
            RMMLicenseProvider.getInstance().getRMMLicenseAPI().setFreeEditionConfiguredStatus();
            String eventRemarks = "dc.admin.license.event.change";
            String remarksArg = I18N.getMsg("dc.license.edtion.free_edition");
            // The change is recorded in the event log under the name of the user who started it,
            // with event id 121.
            DCEventLogUtil.getInstance().addEvent(121, DMUserHandler.getUserName(loginId), null, eventRemarks, remarksArg, true, null);
        } catch (Exception e) {
            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in Management component convertToFreeEdition ", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR, "Internal error");
        }
    }

    /**
     * Worked example: "Unlimited" in any letter case gives -1, "250" gives 250, and "abc" or null
     * is rejected as a bad-request invalid-license error naming the bad value; a literal "-1" also
     * yields the sentinel.
     */
    private int parseCountToInt(String countStr) throws DCAPIException {
        try {
            if (countStr.equalsIgnoreCase("unlimited")) {
                return UNLIMITED_CODE;
            }
            return Integer.valueOf(countStr);
        } catch (Exception e) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_LICENSE,
                    "Count (" + countStr + ") not valid");
        }
    }

    /**
     * Returns "--" for a missing, empty or unparsable installation property, so callers always get
     * a displayable string.
     */
    public String getInstallationDate() {
        String temp = null;
        try {
            String installationDate = SyMUtil.getInstallationProperty("it");
            if (installationDate == null || installationDate.equals("")) {
                return "--";
            }
            // The stored property must be a whole number accepted by Long.parseLong; anything else
            // is caught below and also gives "--".
            temp = Utils.getDate(Long.parseLong(installationDate));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while processing installation date", e);
            return "--";
        }
        return temp;
    }
    
    /**
     * Expects year, month and day in that order, split by any of the characters in token, and
     * formats them as "MMM dd, yyyy"; input that does not split into exactly three parts comes
     * back unchanged.
     */
    public String formatDate(String date, String token) {
        Calendar cal = Calendar.getInstance();
        StringTokenizer stt = new StringTokenizer(date, token);
        if (stt.countTokens() == 3) {
            // parseInt runs outside the try block, so a non-numeric part throws
            // NumberFormatException to the caller instead of being logged.
            int yyyy = Integer.parseInt(stt.nextToken());
            int mm = Integer.parseInt(stt.nextToken());
            int dd = Integer.parseInt(stt.nextToken());
            try {
                // Calendar months start at zero, hence mm - 1; Calendar is lenient by default, so
                // an out-of-range month or day rolls into the next month or year instead of
                // failing.
                cal.set(yyyy, mm - 1, dd);
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                date = sdf.format(cal.getTime());

            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while changing the product expiry date to simple date format; input was " + date, ex);
            }
        }
        return date;
    }

    /**
     * Asks the monitoring product to switch to its free edition once, when the RMM license type is
     * "F"; every failure is logged and swallowed, so callers never see an exception.
     */
    public void triggerOPMFreeEditionMigration() {
         licenseLogger.log(Level.INFO, "RMMLicense : Migrating Monitoring component to Free Edition ... ");
        try {
            String isTriggered = SyMUtil.getSyMParameter("IS_OPM_FREE_EDITION_MIGRATION_TRIGGERED");
            RMMLicenseProvider rmmLicenseProvider = RMMLicenseProvider.getInstance();
            String licenseType = rmmLicenseProvider.getLicenseType();
            licenseLogger.log(Level.INFO, "RMMLicense : Monitoring component free edition migration is already triggered : "+isTriggered);
            // The stored flag makes the call idempotent: once a migration succeeded, later calls
            // return before any REST request.
            if((isTriggered != null) && (isTriggered.equalsIgnoreCase("true"))){
                return;
            }
            if((licenseType != null) && (licenseType.equalsIgnoreCase("F")) ){
                licenseLogger.log(Level.WARNING, "*****************************************************");
                licenseLogger.log(Level.WARNING, "RMM License Type in Free mode, Need to convert Monitoring component to Free Mode");
                licenseLogger.log(Level.WARNING, "*****************************************************");
                Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
                RestAPI restAPI = new RestAPI();
                restAPI.execute(productId, "MOVE_TO_FREE_EDITION");
                Object responseJSON = restAPI.getResponseJSON();
                String response = RmmApiErrorHandling.apiResponseCheck(productId, responseJSON);
                // A non-success answer returns without setting the flag, so the next call retries
                // the migration.
                if (!response.equalsIgnoreCase("Success")) {
                    licenseLogger.log(Level.SEVERE, "RMMLicense : Monitoring component Free edition migration API call failed with response :" + responseJSON);
                    return;
                }
                // The flag is written only after a confirmed success, never before the request.
                SyMUtil.updateSyMParameter("IS_OPM_FREE_EDITION_MIGRATION_TRIGGERED", "true");
                licenseLogger.log(Level.INFO, "RMMLicense : Monitoring component Free edition Migration triggered successfully" + responseJSON);
            }
            
        } catch (Exception e) {
            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in Monitoring component free edition migration", e);
        }
    }
    
    /**
     * Stores the current endpoint-exceeded state as the text "true" or "false" in this user's
     * parameters; errors are only logged.
     */
    public void setLicenseLimitExceededParam(Long userID){
        try {
            logger.log(Level.INFO, "RMMLicense : In setLicenseLimitExceededParam . Logged in user : " + DMUserHandler.getUserNameFromUserID(userID));
            Boolean isEndpointLimitExceeded = RMMLicenseProvider.getInstance().isEndpointsLicenseExceeded();
            logger.log(Level.INFO, "RMMLicense : LicenseLimitExceeded value is : " + isEndpointLimitExceeded);
            // Uses the SyMUtil from the sym package by full name, since the imported SyMUtil is a
            // different class.
            com.adventnet.sym.server.util.SyMUtil.updateUserParameter(userID, "RMM_LICENSE_LIMIT_EXCEEDED", isEndpointLimitExceeded.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RMMLicense : Exception in setting LicenseLimitExceeded param for user", e);
        }
    }
    
    /**
     * Only clears flags: when the endpoint limit is no longer exceeded, every user whose
     * "RMM_LICENSE_LIMIT_EXCEEDED" value is true is reset to false, and when it is exceeded
     * nothing changes here.
     */
    public void setLicenseLimitExceededParam(){
        try {
            Boolean isEndpointLimitExceeded = RMMLicenseProvider.getInstance().isEndpointsLicenseExceeded();
            logger.log(Level.INFO, "RMMLicense : LicenseLimitExceeded value is : " + isEndpointLimitExceeded);
            if(!isEndpointLimitExceeded){
                Criteria c1 = new Criteria(Column.getColumn("UserParams", "PARAM_NAME"), "RMM_LICENSE_LIMIT_EXCEEDED", 0);
                Criteria c2 = new Criteria(Column.getColumn("UserParams", "PARAM_VALUE"), Boolean.TRUE, 0);
                // Fetches all matching rows at once so that the loop below edits them in memory
                // and the single update call afterwards writes them in one go.
                DataObject dataObject = SyMUtil.getPersistence().get("UserParams", c1.and(c2));
                if (!dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows("UserParams");
                    while (iterator.hasNext()) {
                        Row userParamRow = (Row) iterator.next();
                        userParamRow.set("PARAM_VALUE", Boolean.FALSE);
                        dataObject.updateRow(userParamRow);
                    }
                    SyMUtil.getPersistence().update(dataObject);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RMMLicense : Exception in setting LicenseLimitExceeded param", e);
        }
    }
    
}
