/*
 * Serves the license REST layer. It reports the current license's edition, owner, expiry and
 * purchased-versus-managed counts, reports endpoint usage against limits, applies an uploaded
 * license file and converts the installation to the free edition. An upgrade runs in a fixed
 * order: getUploadedLicenseDetails resolves and parses the uploaded file into
 * newLicenseFileDetails, isShortFallPresent compares its counts with what is managed, every
 * integrated product must be running, and isValidLicense checks the XML. Only then is the license
 * applied and the reply built by constructLicenseUpgradeResponse. License state is read through
 * RMMLicenseProvider and its license API, and guarded failures leave as DCAPIException carrying an
 * HTTP status and an i18n key.
 */
package com.me.rmm.license.api.v1.service;

import com.adventnet.i18n.I18N;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.Details;
import com.adventnet.tools.prevalent.InputFileParser;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.FileAccess;
import com.me.rmm.ads.license.LicenseHandler;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.license.core.FreeEditionHandler;
import com.me.rmm.license.core.RMMLicenseProvider;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RMMLicenseService {

    private static Logger logger = Logger.getLogger("RmmLogger");

    private static Logger licenseLogger = Logger.getLogger("LicenseLogger");

    /**
     * Used only to turn an uploaded file ID and a customer ID into a stored path.
     */
    FileAccess dcFileAccess = new FileAccess();

    /**
     * Provider captured when the service is created; the usage, free-edition and migration code
     * below calls RMMLicenseProvider.getInstance() directly instead.
     */
    RMMLicenseProvider licenseProvider = RMMLicenseProvider.getInstance();

    /**
     * Parsed details of the most recently uploaded license file. getUploadedLicenseDetails sets it
     * and isShortFallPresent reads it, so the first must run before the second on the same
     * instance.
     */
    private Details newLicenseFileDetails;

    RMMLicenseUtil rmmLicenseUtil = new RMMLicenseUtil();

    /**
     * Builds the summary in a LinkedHashMap, so keys reach the response in insertion order:
     * edition, product, build, install date, owner, expiry fields, add-ons, then the
     * edition-specific count groups. Calls before the try are not wrapped and their exceptions
     * leave unchanged. Inside the try, any failure becomes an internal-server-error
     * DCAPIException, including a NumberFormatException from formatCount.
     */
    public Map getLicenseDetails() throws DCAPIException {

        Map<String, Object> licenseDetails = new LinkedHashMap<>();

        licenseDetails.put("licenseEdition", getLicenseEditionMsg());
        licenseDetails.put("productName", licenseProvider.getProductName());
        licenseDetails.put("buildNumber", RmmProductLoader.getInstance().getValue("rmm_productversion"));
        licenseDetails.put("installationDate", rmmLicenseUtil.getInstallationDate());

        addLicensedToName(licenseDetails);

        addProductExpiryDate(licenseDetails);

        licenseDetails.put("addonDetails", getFeatureAddonsStatus());

        try {

            // Registered is tested before free, and anything that is neither is treated as
            // evaluation, the same order getLicenseEditionMsg uses.
            if (licenseProvider.getRMMLicenseAPI().isRegisteredLicense()) {

                addPropsForRegistered(licenseDetails);

            } else if (licenseProvider.getRMMLicenseAPI().isFreeLicense()) {

                addPropsForFreeEdition(licenseDetails);

            } else {

                addPropsForEvaluation(licenseDetails);

            }

            return licenseDetails;
        } catch (Exception se) {

            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");

        }

    }

    /**
     * Two add-on flags, each filled from the provider method on its line; a HashMap is used, so
     * the flags carry no order.
     */
    public Map<String, Boolean> getFeatureAddonsStatus() {
        Map<String, Boolean> addonStatusMap = new HashMap<>();
        addonStatusMap.put("isMultiLangEnabled", licenseProvider.isLanguagePackEnabled());
        addonStatusMap.put("isSgsEnabled", licenseProvider.isFwsEnabled());
        return addonStatusMap;
    }

    /**
     * Picks an i18n key by license kind. When the license is none of registered, free or
     * evaluation, the raw category string itself is used as the key. If the lookup throws, the
     * untranslated category string is returned, so a missing translation does not fail the
     * request.
     */
    public String getLicenseEditionMsg() {

        String licenseCategory = licenseProvider.getProductCategoryString();
        String licenseCategoryMsg = licenseCategory;

        if (licenseProvider.getRMMLicenseAPI().isRegisteredLicense()) {

            licenseCategoryMsg = "dc.license.registered_version";

        } else if (licenseProvider.getRMMLicenseAPI().isFreeLicense()) {

            licenseCategoryMsg = "dc.license.free_edition";

        } else if (licenseProvider.getRMMLicenseAPI().isEvaluationLicense()) {

            licenseCategoryMsg = "dc.license.trial_version";

        }

        try {

            licenseCategoryMsg = I18N.getMsg(licenseCategoryMsg);

            return licenseCategoryMsg;

        } catch (Exception e) {

            logger.log(Level.WARNING, "Exception while getting i18n key", e);

            return licenseCategory;

        }

    }

    /**
     * Free and evaluation licenses show the user name; any other license shows the company name.
     */
    private void addLicensedToName(Map<String, Object> licenseDetails) {

        if (licenseProvider.getRMMLicenseAPI().isFreeLicense() || licenseProvider.getRMMLicenseAPI().isEvaluationLicense()) {

            licenseDetails.put("licensedTo", licenseProvider.getUserName());

        } else {

            licenseDetails.put("licensedTo", licenseProvider.getCompanyName());

        }

    }

    /**
     * Free licenses get no expiry entries at all. Evaluation gets only the remaining day count, as
     * a string. Other licenses get the formatted expiry date and, when the provider has one, the
     * formatted AMS expiry date.
     */
    private void addProductExpiryDate(Map<String, Object> licenseDetails) {

        if (licenseProvider.getRMMLicenseAPI().isFreeLicense()) {

            return;

        }

        if (licenseProvider.getRMMLicenseAPI().isEvaluationLicense()) {

            licenseDetails.put("evaluationDaysLeft", String.valueOf(licenseProvider.getEvaluationDays()));

        } else {

            String licenseExpiryDate = licenseProvider.getProductExpiryDate();

            // formatDate receives a space as its second argument here, but a hyphen for the AMS
            // date below.
            licenseExpiryDate = rmmLicenseUtil.formatDate(licenseExpiryDate, " ");

            // Any casing of "never" becomes "Never", so both "NEVER" and "never" reach the client
            // as "Never".
            licenseExpiryDate = licenseExpiryDate.equalsIgnoreCase("never") ? "Never" : licenseExpiryDate;

            licenseDetails.put("licenseExpiryDate", licenseExpiryDate);

            // The entry is added only when the provider returns a non-null date, so clients must
            // treat amsExpiryDate as optional.
            if (licenseProvider.getProductAMSExpiryDate() != null) {

                String amsExpiryDate = licenseProvider.getProductAMSExpiryDate();

                amsExpiryDate = rmmLicenseUtil.formatDate(amsExpiryDate, "-");

                licenseDetails.put("amsExpiryDate", amsExpiryDate);
            }

        }

    }

    /**
     * The free edition reports four purchased/managed pairs: users, all endpoints, endpoints
     * tagged "DC" and endpoints under the monitoring tag. The purchased values are the fixed
     * free-edition limits from FreeEditionHandler, not numbers taken from a license file.
     */
    private void addPropsForFreeEdition(Map<String, Object> licenseDetails) {

        FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();

        Map<String, Object> userDetailsMap = new HashMap<>();

        userDetailsMap.put("purchased", freeEditionHandler.getFreeEditionUsers());
        userDetailsMap.put("managed", DMUserHandler.getUsersCountWithLogin());

        licenseDetails.put("users", userDetailsMap);

        Map<String, Object> systemDetailsMap = new HashMap<>();

        systemDetailsMap.put("purchased", freeEditionHandler.getFreeEditionEndpoints());
        systemDetailsMap.put("managed", licenseProvider.getRMMLicenseAPI().getManagedEndpointsCount());

        licenseDetails.put("endpoints", systemDetailsMap);

        Map<String, Object> dcDetailsMap = new HashMap<>();

        dcDetailsMap.put("purchased", freeEditionHandler.getFreeEditionComputers());
        dcDetailsMap.put("managed", RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount("DC"));

        licenseDetails.put("managementEndpoints", dcDetailsMap);

        Map<String, Object> opmDetailsMap = new HashMap<>();

        opmDetailsMap.put("purchased", freeEditionHandler.getFreeEditionMonitoringEndpoints());
        opmDetailsMap.put("managed", RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount("OpManager"));

        licenseDetails.put("monitoringEndpoints", opmDetailsMap);

    }

    /**
     * Registered licenses always report users. The endpoints group appears only when the endpoint
     * service is enabled, so it can be absent from the response.
     */
    private void addPropsForRegistered(Map<String, Object> licenseDetails) {

        Map<String, Object> userDetailsMap = new HashMap<>();

        // The technician count arrives as a string; formatCount turns it into an integer or
        // "Unlimited".
        userDetailsMap.put("purchased", formatCount(licenseProvider.getNoOfTechnicians()));
        userDetailsMap.put("managed", DMUserHandler.getUsersCountWithLogin());

        licenseDetails.put("users", userDetailsMap);

        if (licenseProvider.getRMMLicenseAPI().isEndpointServiceEnabled()) {

            Map<String, Object> endpointDetailsMap = new HashMap<>();

            endpointDetailsMap.put("purchased", formatCount(licenseProvider.getRMMLicenseAPI().getNoOfWorkstationEndpointLicense()));
            endpointDetailsMap.put("managed", licenseProvider.getRMMLicenseAPI().getManagedEndpointsCount());

            licenseDetails.put("endpoints", endpointDetailsMap);

        }

    }

    /**
     * Evaluation always shows users as "Unlimited", while the endpoint limit still comes from the
     * license API.
     */
    private void addPropsForEvaluation(Map<String, Object> licenseDetails) {

        Map<String, Object> userDetailsMap = new HashMap<>();

        userDetailsMap.put("purchased", formatCount("Unlimited"));
        userDetailsMap.put("managed", DMUserHandler.getUsersCountWithLogin());

        licenseDetails.put("users", userDetailsMap);

        Map<String, Object> endpointDetailsMap = new HashMap<>();

        endpointDetailsMap.put("purchased", formatCount(licenseProvider.getRMMLicenseAPI().getNoOfWorkstationEndpointLicense()));
        endpointDetailsMap.put("managed", licenseProvider.getRMMLicenseAPI().getManagedEndpointsCount());

        licenseDetails.put("endpoints", endpointDetailsMap);

    }

    /**
     * Returns "Unlimited" for any casing of "unlimited" and otherwise the parsed integer: "25"
     * gives 25 and "UNLIMITED" gives "Unlimited". Null or non-numeric text throws, and
     * getLicenseDetails turns that into an internal error.
     */
    private Object formatCount(String count) {

        return count.equalsIgnoreCase("unlimited") ? "Unlimited" : Integer.parseInt(count);

    }

    /**
     * Applies an uploaded license. A shortfall returns early with the counts and a false status,
     * before running products are checked or the file is validated. A product that is down or not
     * integrated, or a file that fails isValidLicense, ends the call with a DCAPIException. Only
     * after both checks pass is the license applied, the limit-exceeded flag recomputed and the
     * database synced with subscribers.
     */
    public Map<String, Object> upgradeLicense(Map<String, Object> licenseUpgradeDetails, long customerID, String userName) throws DCAPIException {

        try {

            licenseLogger.log(Level.INFO, "**********************************************************************");

            licenseLogger.log(Level.INFO, "RMMLicense : License Upgrade invoked ... ");

            licenseLogger.log(Level.INFO, "**********************************************************************");

            getUploadedLicenseDetails(licenseUpgradeDetails, customerID);

            // Seeded to false so that the shortfall response, built from this same map, carries a
            // status even though nothing was applied.
            licenseUpgradeDetails.put("licenseUpgradeStatus", false);

            if (isShortFallPresent(licenseUpgradeDetails, customerID, userName)) {

                return constructLicenseUpgradeResponse(licenseUpgradeDetails);

            }

            // Snapshot taken after the shortfall step has added its entries. The upgrade call
            // below works on this JSON object, and the final response is built from it rather than
            // from the input map.
            JSONObject licenseJson = new JSONObject(licenseUpgradeDetails);

            licenseLogger.log(Level.INFO, "RMMLicense : Fetching integrated products running status ... ");

            List<Map> runningStatusList = LicenseHandler.checkforRunningStatus();

            // Stops at the first product that is not both running and integrated, before anything
            // is applied, so no license is applied while any listed product is stopped.
            for (Map statusMap : runningStatusList) {

                Boolean runningStatus = (Boolean) statusMap.get("RUNNING_STATUS");

                Boolean isIntegrated = (Boolean) statusMap.get("IS_INTEGRATED");

                Long productId = (Long) statusMap.get("PRODUCT_ID");

                String productTagName = AdsCommonUtilExtn.getProductTagName(productId);

                licenseLogger.log(Level.INFO, "RMMLicense : {0} -> RUNNING : {1} ", new Object[]{productTagName, runningStatus});

                // product is down or not integrated
                if (!(runningStatus && isIntegrated)) {

                    // Only the monitoring product's tag is swapped for its display name, and only
                    // for the log line and the error argument.
                    if (productTagName.equalsIgnoreCase("OpManager")) {

                        productTagName = "Monitoring Central";

                    }

                    licenseLogger.log(Level.SEVERE, "RMMLicense : License upgrade failed, {0} is down", new Object[]{productTagName});

                    // The product name is passed as the message argument so the error text can say
                    // which product is down.
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED, 200301L, "rmm.license.server_down", new String[]{productTagName});

                }

            }

            if (!isValidLicense(licenseJson)) {

                licenseLogger.log(Level.SEVERE, "RMMLicense : Invalid license file");

                throw new DCAPIException(Response.Status.BAD_REQUEST, 200206L, "dc.license.enter_valid_license");

            }

            // The limit-exceeded flag is recomputed from the newly applied license before
            // subscribers are synced.
            LicenseHandler.upgradeLicense(licenseJson);

            rmmLicenseUtil.setLicenseLimitExceededParam();

            RmmDbSyncUtil.dbSyncWithSubscribers();

            licenseLogger.log(Level.INFO, "RMMLicense : License upgrade completed ... ");

            // Reads licenseJson as it stands after the upgrade call, so the component lists that
            // constructLicenseUpgradeResponse reads must be present in that object.
            return constructLicenseUpgradeResponse(CommonUtil.jsonObjectToMap(licenseJson));

        } catch (DCAPIException ex) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in license upgrade", ex);

            throw ex;

        } catch (Exception e) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in license upgrade", e);

            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 200206L, "rmm.license.api_license_upgrade_failure");

        }

    }

    /**
     * The file passes only if it parses as XML, holds exactly two license elements, and each
     * element's name attribute is one of the two accepted product names. A read or parse failure
     * is logged and returned as false rather than thrown; upgradeLicense turns false into a
     * bad-request error.
     */
    private boolean isValidLicense(JSONObject licenseJson) {

        licenseLogger.log(Level.INFO, "RMMLicense : Validating License File ... ");

        ArrayList<String> productNames = new ArrayList<>();

        productNames.add("ManageEngine RMM Central");

        productNames.add("AdventNet ManageEngine OpManager");

        try {

            String appliedLicensePath = (String) licenseJson.opt("licenseFile");

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            // External general and parameter entities, external DTD loading and entity expansion
            // are turned off on the factory before newDocumentBuilder is called, so parsing the
            // uploaded file does not pull in outside content.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);

            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();

            Document parse = documentBuilder.parse(appliedLicensePath);

            NodeList adventNetLicense = parse.getElementsByTagName("AdventNetLicense");

            // the file must hold exactly the two product licenses
            if (adventNetLicense.getLength() != 2) {

                return false;

            }

            // The cast to Element holds because getElementsByTagName returns only element nodes.
            for (int i = 0; i < adventNetLicense.getLength(); i++) {

                Element item = (Element) adventNetLicense.item(i);

                String productName = item.getAttribute("name");

                if (!productNames.contains(productName)) {

                    return false;

                }

            }

            licenseLogger.log(Level.INFO, "RMMLicense : License File is valid !");

        } catch (Exception e) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception while parsing the license file.", e);

            return false;

        }

        return true;

    }

    /**
     * Resolves the uploaded file ID to a stored path for this customer. It records the path, a
     * File for that path and the customer ID in the request map, then parses the file and keeps
     * its "ID" details in newLicenseFileDetails for the shortfall check.
     */
    private void getUploadedLicenseDetails(Map licenseUpgradeDetails, long customerID) throws DCAPIException {

        try {

            licenseLogger.log(Level.INFO, "RMMLicense : Getting Uploaded License Details ... ");

            // String.valueOf accepts the ID whether it arrived as a number or as text, so 42 and
            // "42" both become 42L. A missing ID becomes "null", fails to parse and ends as an
            // internal error.
            String fileIDString = String.valueOf(licenseUpgradeDetails.get("fileID"));

            Long fileID = Long.parseLong(fileIDString);

            String filePath = dcFileAccess.getFilePath(fileID, customerID, "License");

            if (filePath == null) {

                licenseLogger.log(Level.SEVERE, "RMMLicense : License filePath is null");

                throw new DCAPIException(Response.Status.BAD_REQUEST, 200206L, "rmm.license.api_license_upgrade_failure");

            }

            licenseUpgradeDetails.put("licensePath", filePath);

            File licenseFile = new File(filePath);

            licenseUpgradeDetails.put("licenseFile", licenseFile);

            licenseUpgradeDetails.put("customerID", customerID);

            // The file is parsed only after a path has been found; a parse failure lands in the
            // catch below as an upgrade-failure error.
            InputFileParser input = new InputFileParser(filePath);

            DataClass fileData = input.getDataClass();

            newLicenseFileDetails = fileData.getDetails("ID");

            licenseLogger.log(Level.INFO, "RMMLicense : license file stored path {0} ", new Object[]{filePath});

        } catch (Exception e) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in retrieving uploaded license file details: ", e);

            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 200206L, "rmm.license.api_license_upgrade_failure");

        }

    }

    /**
     * Builds the client reply from either the shortfall data or the component results. When
     * countDetails is present, it returns those counts and bumps the shortfall page visit counter.
     * Otherwise, two applied components mean success, none applied gives error code 200212, and a
     * mix of applied and failed gives 200300 with the first failure detail. Any other combination
     * leaves only the status entry.
     */
    private Map<String, Object> constructLicenseUpgradeResponse(Map<String, Object> licenseUpgradeDetails) throws Exception {

        Map<String, Object> responseMap = new HashMap<>();

        // Starts from the map's own status, which upgradeLicense seeded to false; only the
        // two-component case sets it to true.
        responseMap.put("licenseUpgradeStatus", (Boolean) licenseUpgradeDetails.get("licenseUpgradeStatus"));

        if (licenseUpgradeDetails.containsKey("countDetails")) {

            responseMap.put("countDetails", licenseUpgradeDetails.get("countDetails"));

            increaseShortFallPageVisitCount();

        } else {

            List successComponents = (ArrayList) licenseUpgradeDetails.get("appliedComponents");

            List failedComponents = (ArrayList) licenseUpgradeDetails.get("failedComponents");

            List failedComponentsDetails = (ArrayList) licenseUpgradeDetails.get("failedComponentsDetails");

            // The full-success and mixed branches both reset the free-edition migration parameter
            // to "false"; the none-applied branch leaves it unchanged.
            if (successComponents.size() == 2) {

                responseMap.put("licenseUpgradeStatus", true);

                SyMUtil.updateSyMParameter("IS_OPM_FREE_EDITION_MIGRATION_TRIGGERED", "false");

            } else {
                if (successComponents.size() == 0) {

                    responseMap.put("errorCode", "200212");

                    responseMap.put("errorMsg", I18N.getMsg("dc.license.enter_valid_license"));

                } else if (failedComponents.size() > 0 && successComponents.size() > 0) {

                    responseMap.put("errorCode", "200300");

                    responseMap.put("errorMsg", I18N.getMsg("rmm.license.not_applied_properly"));

                    if (failedComponentsDetails.size() > 0) {

                        responseMap.put("errorDetails", failedComponentsDetails.get(0));

                    }

                    SyMUtil.updateSyMParameter("IS_OPM_FREE_EDITION_MIGRATION_TRIGGERED", "false");

                }
            }

        }

        return responseMap;

    }

    /**
     * Lets RMMLicenseUtil fill a fresh countDetailsMap with user and machine counts from the new
     * file, adds shortfall entries, then asks whether any shortfall exists. On a shortfall, the
     * counts response is generated into the same request map and true is returned; otherwise the
     * result is false. Relies on newLicenseFileDetails having been set by
     * getUploadedLicenseDetails.
     */
    private Boolean isShortFallPresent(Map<String, Object> licenseUpgradeDetails, long customerID, String userName) throws DCAPIException {

        try {

            licenseLogger.log(Level.INFO, "RMMLicense : Checking for shortfall ... ");

            // Replaces any existing countDetailsMap, so the util calls below start from an empty
            // map.
            licenseUpgradeDetails.put("countDetailsMap", new HashMap<>());

            // The three util calls run in this order, with shortfall details added only after both
            // count groups are in place.
            rmmLicenseUtil.addUsersCountDetails(newLicenseFileDetails, licenseUpgradeDetails);

            rmmLicenseUtil.addMachinesCountDetails(newLicenseFileDetails, licenseUpgradeDetails);

            rmmLicenseUtil.addShortfallDetails(licenseUpgradeDetails);

            if (rmmLicenseUtil.isShortfallPresent((Map) licenseUpgradeDetails.get("countDetailsMap"))) {

                rmmLicenseUtil.generateCountsResponse(licenseUpgradeDetails);

                return true;

            }

        } catch (DCAPIException dce) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in checking for shortfall", dce);

            throw dce;

        } catch (Exception e) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in checking for shortfall", e);

            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 200206L, "rmm.license.api_license_upgrade_failure");

        }

        return false;

    }

    /**
     * Reports endpoint usage against the license. For license type "F", compared ignoring case,
     * the "DC" and monitoring limits and their reached/exceeded flags come per component from the
     * free edition. For any other type, both components share the overall endpoint limit and
     * flags. Example: with type "R" and an overall limit of "100", licensedDCEndpointsCount and
     * licensedOPMEndpointsCount are both "100".
     */
    public Map getLicenseUsageDetails() throws DCAPIException {

        Map licenseDetails = new HashMap();

        logger.log(Level.INFO, "Getting license usage details");

        try {

            String licenseEndpointsCount = RMMLicenseProvider.getInstance().getRMMLicenseAPI().getNoOfWorkstationEndpointLicense();
            int managedEndpointsCount = RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount();
            int managedDCEndpointsCount = RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount("DC");
            int managedOPMEndpointsCount = RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount("OpManager");

            boolean isEndpointsLicenseReached = RMMLicenseProvider.getInstance().getRMMLicenseAPI().isEndpointsLicenseReached();
            boolean isEndpointLimitExceeded = RMMLicenseProvider.getInstance().getRMMLicenseAPI().isEndpointsLicenseExceeded();
            String licenseType = RMMLicenseProvider.getInstance().getLicenseType();

            String licensedDCEndpointsCount;
            String licensedOPMEndpointsCount;
            boolean isDCEndpointsLicenseReached;
            boolean isDCEndpointLimitExceeded;
            boolean isOPMEndpointsLicenseReached;
            boolean isOPMEndpointLimitExceeded;

            if (licenseType.equalsIgnoreCase("F")) {
                // The free-edition limits are turned into strings so both branches put the same
                // value types into the map as the license API's string count.
                licensedDCEndpointsCount = String.valueOf(FreeEditionHandler.getInstance().getFreeEditionComputers());
                licensedOPMEndpointsCount = String.valueOf(FreeEditionHandler.getInstance().getFreeEditionMonitoringEndpoints());
                isDCEndpointsLicenseReached = RMMLicenseProvider.getInstance().getRMMLicenseAPI().isEndpointsLicenseReached("DC");
                isDCEndpointLimitExceeded = RMMLicenseProvider.getInstance().getRMMLicenseAPI().isEndpointsLicenseExceeded("DC");
                isOPMEndpointsLicenseReached = RMMLicenseProvider.getInstance().getRMMLicenseAPI().isEndpointsLicenseReached("OpManager");
                isOPMEndpointLimitExceeded = RMMLicenseProvider.getInstance().getRMMLicenseAPI().isEndpointsLicenseExceeded("OpManager");
            } else {
                licensedDCEndpointsCount = licenseEndpointsCount;
                licensedOPMEndpointsCount = licenseEndpointsCount;
                isDCEndpointsLicenseReached = isEndpointsLicenseReached;
                isDCEndpointLimitExceeded = isEndpointLimitExceeded;
                isOPMEndpointsLicenseReached = isEndpointsLicenseReached;
                isOPMEndpointLimitExceeded = isEndpointLimitExceeded;
            }

            licenseDetails.put("licensedEndpointsCount", licenseEndpointsCount);
            licenseDetails.put("managedEndpointsCount", managedEndpointsCount);
            licenseDetails.put("managedDCEndpointsCount", managedDCEndpointsCount);
            licenseDetails.put("managedOPMEndpointsCount", managedOPMEndpointsCount);
            licenseDetails.put("isEndpointsLicenseLimitReached", isEndpointsLicenseReached);
            licenseDetails.put("isEndpointLimitExceeded", isEndpointLimitExceeded);
            licenseDetails.put("licenseType", licenseType);
            licenseDetails.put("licensedDCEndpointsCount", licensedDCEndpointsCount);
            licenseDetails.put("licensedOPMEndpointsCount", licensedOPMEndpointsCount);
            licenseDetails.put("isDCEndpointsLicenseLimitReached", isDCEndpointsLicenseReached);
            licenseDetails.put("isOPMEndpointsLicenseLimitReached", isOPMEndpointsLicenseReached);
            licenseDetails.put("isDCEndpointLimitExceeded", isDCEndpointLimitExceeded);
            licenseDetails.put("isOPMEndpointLimitExceeded", isOPMEndpointLimitExceeded);

            return licenseDetails;

        } catch (Exception e) {

            logger.log(Level.SEVERE, "RMMLicense : Exception in getting the license usage details :", e);

            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");

        }

    }

    /**
     * Converts to the free edition only when current counts fit its limits. The response starts
     * with conversionStatus false. On a shortfall it gains countDetailsMap plus whatever
     * generateCountsResponse adds, and nothing is converted. Without a shortfall, the conversion,
     * the monitoring migration trigger and the limit-exceeded flag update run in that order before
     * the status turns true.
     */
    public Map migrateToFreeEdition(long loginId) throws DCAPIException {

        licenseLogger.log(Level.INFO, "**********************************************************************");

        licenseLogger.log(Level.INFO, "RMMLicense : Migration to Free Edition invoked ... ");

        licenseLogger.log(Level.INFO, "**********************************************************************");

        Map<String, Object> responseMap = new HashMap<>();

        responseMap.put("conversionStatus", false);

        try {

            Map<String, Object> countDetailsMap = new HashMap<>();

            addPropsForFreeEditionMigration(countDetailsMap);

            licenseLogger.log(Level.INFO, "RMMLicense : Checking for shortfall [Free Edition] ... ");

            // Uses addGeneralShortfallDetails on the count map itself, whereas the upgrade path
            // calls addShortfallDetails on the whole request map.
            rmmLicenseUtil.addGeneralShortfallDetails((Map) countDetailsMap);

            if (rmmLicenseUtil.isShortfallPresent((Map) countDetailsMap)) {

                responseMap.put("countDetailsMap", countDetailsMap);

                rmmLicenseUtil.generateCountsResponse(responseMap);

            } else {

                // If the conversion throws, the migration trigger and flag update are skipped and
                // the caller receives a DCAPIException instead of a response.
                rmmLicenseUtil.convertToFreeEdition(loginId);

                rmmLicenseUtil.triggerOPMFreeEditionMigration();

                rmmLicenseUtil.setLicenseLimitExceededParam();

                responseMap.put("conversionStatus", true);

                licenseLogger.log(Level.INFO, "RMMLicense : Successfully migrated to Free Edition ... ");

            }

        } catch (DCAPIException dce) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in migrating to Free Edition ... ", dce);

            throw dce;

        } catch (Exception ex) {

            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in migrating to Free Edition ... ", ex);

            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");

        }

        return responseMap;

    }

    /**
     * Fills the three endpoint groups that are compared against the free-edition limits: all
     * endpoints, "DC" endpoints and monitoring endpoints. Unlike addPropsForFreeEdition, it has no
     * users group, so users take no part in this shortfall check. Each group is logged as it is
     * added.
     */
    private void addPropsForFreeEditionMigration(Map<String, Object> countDetailsMap) throws Exception {

        licenseLogger.log(Level.INFO, "RMMLicense : Adding props for Free Edition Migration ... ");

        FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();

        Map<String, Object> systemDetailsMap = new HashMap<>();

        systemDetailsMap.put("purchased", freeEditionHandler.getFreeEditionEndpoints());
        systemDetailsMap.put("managed", RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount());

        countDetailsMap.put("endpoints", systemDetailsMap);

        licenseLogger.log(Level.INFO, "RMMLicense : System Endpoint Details - {0}", new Object[]{systemDetailsMap});

        Map<String, Object> dcDetailsMap = new HashMap<>();

        dcDetailsMap.put("purchased", freeEditionHandler.getFreeEditionComputers());
        dcDetailsMap.put("managed", RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount("DC"));

        countDetailsMap.put("managementEndpoints", dcDetailsMap);

        licenseLogger.log(Level.INFO, "RMMLicense : Management component Endpoint Details - {0}", new Object[]{dcDetailsMap});

        Map<String, Object> opmDetailsMap = new HashMap<>();

        opmDetailsMap.put("purchased", freeEditionHandler.getFreeEditionMonitoringEndpoints());
        opmDetailsMap.put("managed", RMMLicenseProvider.getInstance().getRMMLicenseAPI().getManagedEndpointsCount("OpManager"));

        countDetailsMap.put("monitoringEndpoints", opmDetailsMap);

        licenseLogger.log(Level.INFO, "RMMLicense : Monitoring component Endpoint Details - {0}", new Object[]{opmDetailsMap});

    }

    /**
     * Counts shortfall responses in an RMM parameter. An absent value counts as 0, so the first
     * visit stores "1", and a stored "4" becomes "5". A non-numeric stored value makes parseInt
     * throw, and that exception propagates out of constructLicenseUpgradeResponse.
     */
    private void increaseShortFallPageVisitCount() {
        logger.log(Level.INFO, "Inside RMMLicenseService:increaseShortFallPageVisitCount()");
        int pageVisitCount = 0;
        String pageVisitCountStr = RmmUtil.getValueFromRmmParam("ShortfallPageVisitCount");
        if (pageVisitCountStr != null) {
            pageVisitCount = Integer.parseInt(pageVisitCountStr);
        }
        pageVisitCount++;
        RmmUtil.saveOrUpdateRmmParam("ShortfallPageVisitCount", Integer.toString(pageVisitCount));
    }

}
