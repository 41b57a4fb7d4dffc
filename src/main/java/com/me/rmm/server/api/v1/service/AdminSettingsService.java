/*
 * Builds the data behind the RMM admin pages in three ways. It turns database rows into tab
 * descriptors and, for integrated products, adds host, protocol, port and domain details. It
 * filters module JSON files into settings sections and pages, checking roles, product and license
 * values and an optional reflective check. It relays security and secure-gateway settings to and
 * from the parent product over REST. The logger, AdminUtil and AdminSettingsDao fields are shared
 * by all methods, and there is no other state between calls.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.server.dao.AdminSettingsDao;
import com.me.rmm.server.util.AdminUtil;
import com.me.rmm.util.CommonUtil;

import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class AdminSettingsService {

    /**
     * Shared by every method; failures in the list builders are logged here and swallowed, while
     * the REST methods log and then rethrow.
     */
    private static Logger logger = Logger.getLogger("RmmLogger");
    private AdminUtil adminUtil = new AdminUtil();
    private AdminSettingsDao adminSettingsDao = new AdminSettingsDao();

    /**
     * Returns one Hashtable per RmmAdminTab row for the user's login. The list is empty when the
     * login ID is null, the DataObject is empty or the DAO throws. The catch sits outside the
     * loop, so an exception on one row ends processing and returns only the rows added before it.
     */
    public List getRmmAdminTabComponents(DCUser dcUser, String scheme) {
        List<Hashtable<String, Object>> returnList = new ArrayList();
        Long loginID = dcUser.getLoginID();
        if (loginID != null) {
            try {
                // The same DataObject also carries the ADSProducts and ADSProductDetails rows,
                // which are looked up below by product ID instead of being queried again.
                DataObject tabComponentsDO = this.adminSettingsDao.getRmmAdminTabComponents(loginID);
                if (tabComponentsDO != null && !tabComponentsDO.isEmpty()) {
                    Iterator rmmAdminTabItr = tabComponentsDO.getRows("RmmAdminTab");
                    while (rmmAdminTabItr.hasNext()) {
                        // Both values are reset for each row; for a non-integrated tab they stay
                        // empty, so "url" is the plain URL and "domain" is "".
                        String domainUrl = "";
                        String frameUrl = "";
                        Hashtable<String, Object> hashtable = new Hashtable<>();
                        Row rmmAdminTab = (Row) rmmAdminTabItr.next();
                        // String.valueOf turns a null URL column into the text "null" rather than
                        // throwing.
                        String url = String.valueOf(rmmAdminTab.get("URL"));
                        Boolean isIntegratedProduct = (Boolean) rmmAdminTab.get("IS_INTEGRATED_PRODUCT");
                        String displayNameKey = (String) rmmAdminTab.get("TAB_DISPLAY_NAME");
                        // For integrated products this key-based name is replaced below by the
                        // product's icon display name.
                        String displayName = I18N.getMsg(displayNameKey);
                        hashtable.put("tabName", rmmAdminTab.get("TAB_NAME"));
                        hashtable.put("displayName", displayName);
                        hashtable.put("isIntegratedProduct", isIntegratedProduct);
                        if (isIntegratedProduct) {
                            Object productId = rmmAdminTab.get("PRODUCT_ID");
                            Criteria productsCrit = new Criteria(Column.getColumn("ADSProducts", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
                            Criteria productDetailsCrit = new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
                            Row adsProducts = tabComponentsDO.getRow("ADSProducts", productsCrit);
                            Row adsProductDetails = tabComponentsDO.getRow("ADSProductDetails", productDetailsCrit);

                            String iconDisplayNameKey = (String) adsProducts.get("ICON_DISPLAY_NAME");
                            String iconDisplayName = I18N.getMsg(iconDisplayNameKey);

                            String protocol = adsProductDetails.get("PROTOCOL").toString();
                            // The port is stored as text; a non-numeric value throws
                            // NumberFormatException, which the outer catch handles, ending the
                            // loop.
                            Integer port = Integer.valueOf(adsProductDetails.get("PORT").toString());
                            hashtable.put("tabDisplayName", adsProducts.get("DISPLAY_NAME"));
                            hashtable.put("displayName", iconDisplayName);
                            hashtable.put("host", adsProductDetails.get("HOST"));
                            // Served over https: ask the integrated product for its https port
                            if (scheme.equals("https")) {
                                // Only an http product viewed from an https page is upgraded.
                                // Example: scheme "https", protocol "http", port 8060 and a
                                // response whose httpsPort is 8443 give protocol "https" and port
                                // 8443. If the call fails, the warning is logged and the http
                                // values are kept, so the tab is still listed.
                                if (protocol.equals("http")) {
                                    RestAPI restAPI = new RestAPI();
                                    Long apiID = RestAPIUtil.getAPIId((Long) productId, "GET_WEB_SERVER_PORT");
                                    try {
                                        restAPI.execute(apiID, new Properties());
                                        JSONObject resp = (JSONObject) restAPI.getResponseObject();
                                        port = Integer.valueOf(resp.get("httpsPort").toString());
                                        protocol = "https";
                                    } catch (Exception exception) {
                                        logger.log(Level.WARNING, "Error getting web server port from product :: " + iconDisplayName, exception);
                                    }
                                }
                            }
                            hashtable.put("protocol", protocol);
                            hashtable.put("port", port);
                            // Objects.toString yields "" for a null FRAME_URL, so the fragment is
                            // omitted in the url built below.
                            frameUrl = Objects.toString(rmmAdminTab.get("FRAME_URL"), "");
                            // Uses the possibly upgraded protocol and port, so "domain" matches
                            // the "protocol" and "port" entries.
                            domainUrl = AdsCommonUtilExtn.constructURL(protocol, String.valueOf(adsProductDetails.get("HOST")), port);
                        }
                        // Example: URL "/admin" with FRAME_URL "settings" gives url
                        // "/admin#settings"; with no frame URL, url stays "/admin".
                        if (frameUrl != null && !frameUrl.isEmpty()) {
                            hashtable.put("url", url + "#" + frameUrl);
                        } else {
                            hashtable.put("url", url);
                        }
                        hashtable.put("frameUrl", frameUrl);
                        hashtable.put("domain", domainUrl);
                        returnList.add(hashtable);
                    }
                }
            } catch (DataAccessException e) {
                logger.log(Level.SEVERE, "DataAccess Error in getting RMM admin tab components", e);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in getting RMM admin tab components", e);
            }
        }
        return returnList;
    }

    /**
     * Returns one section map per module file, in file order. A file is included only when its
     * sectionDetails pass validateJsonData, at least one of its pages survives filtering, and the
     * section's own fields are non-empty. A parse or cast failure in one file is logged and that
     * file is skipped, while later files are still read.
     */
    public List getGeneralSettingsList(DCUser dcUser) throws APIException {
        List<Map<String, Object>> moduleSectionList = new LinkedList();
        List<FileReader> moduleFiles = adminUtil.getModuleFiles();
        for (FileReader file : moduleFiles) {
            Map<String, Object> sectionDetailsMap = new LinkedHashMap();
            // Try-with-resources on the existing reader closes each file after parsing, even when
            // parsing throws.
            try (file) {
                JSONParser jsonParser = new JSONParser();
                org.json.simple.JSONObject modulesJSON = (org.json.simple.JSONObject) jsonParser.parse(file);
                if (modulesJSON.containsKey("sectionDetails")) {
                    org.json.simple.JSONObject sectionDetails = (org.json.simple.JSONObject) modulesJSON.get("sectionDetails");
                    if (validateJsonData(sectionDetails, dcUser)) {
                        List<Map<String, String>> sectionPageList = new LinkedList();
                        if (modulesJSON.containsKey("sectionPages")) {
                            // Re-parses the array's text so the result is a JSONArray that can be
                            // iterated.
                            JSONArray parse = (JSONArray) jsonParser.parse(modulesJSON.get("sectionPages").toString());
                            for (Object jsonInArray : parse) {
                                Map<String, String> sectionPagesDetailsMap = new LinkedHashMap();
                                org.json.simple.JSONObject sectionPageDetails = (org.json.simple.JSONObject) jsonInArray;
                                // Each page goes through the same role, product, license and
                                // custom checks as its section, so a section can show only some of
                                // its pages.
                                if (validateJsonData(sectionPageDetails, dcUser)) {
                                    String name = (String) sectionPageDetails.get("name");
                                    String displayName = (String) sectionPageDetails.get("displayName");
                                    String pageIcon = (String) sectionPageDetails.get("pageIcon");
                                    String pageURL = (String) sectionPageDetails.get("pageURL");
                                    String pageRoute = (String) sectionPageDetails.get("route");
                                    String isNew = (String) sectionPageDetails.get("isNew");
                                    // A page needs name, displayName and pageIcon. A route takes
                                    // precedence over pageURL, and a page with neither is dropped.
                                    // isNew is set after the map is added, but it is the same map
                                    // object, so the listed entry still carries the flag.
                                    if (name != null && !name.isEmpty() && displayName != null && !displayName.isEmpty()
                                            && pageIcon != null && !pageIcon.isEmpty()) {
                                        sectionPagesDetailsMap.put("name", name);
                                        sectionPagesDetailsMap.put("displayName", I18N.getMsg(displayName));
                                        sectionPagesDetailsMap.put("icon", pageIcon);
                                        if (pageRoute != null && !pageRoute.isEmpty()) {
                                            sectionPagesDetailsMap.put("route", pageRoute);
                                            sectionPageList.add(sectionPagesDetailsMap);
                                        }
                                        else if (pageURL != null && !pageURL.isEmpty()) {
                                            sectionPagesDetailsMap.put("url", pageURL);
                                            sectionPageList.add(sectionPagesDetailsMap);
                                        }
                                        if (isNew != null && isNew.equalsIgnoreCase("true")) {
                                            sectionPagesDetailsMap.put("isNew", "true");
                                        }
                                    }
                                }
                            }
                        }
                        // If no page survived, or a section field is missing, sectionDetailsMap
                        // stays empty and the check after the try leaves this file out.
                        if (!sectionPageList.isEmpty()) {
                            String sectionName = (String) sectionDetails.get("name");
                            String displayName = (String) sectionDetails.get("displayName");
                            String sectionIcon = (String) sectionDetails.get("sectionIcon");
                            String isNew = (String) sectionDetails.get("isNew");
                            if (sectionName != null && !sectionName.isEmpty() && displayName != null
                                    && !displayName.isEmpty() && sectionIcon != null && !sectionIcon.isEmpty()) {
                                sectionDetailsMap.put("name", sectionName);
                                sectionDetailsMap.put("displayName", I18N.getMsg(displayName));
                                sectionDetailsMap.put("icon", sectionIcon);
                                if (isNew != null && isNew.equalsIgnoreCase("true")) {
                                    sectionDetailsMap.put("isNew", "true");
                                }
                                sectionDetailsMap.put("pages", sectionPageList);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in getting RMM admin general settings", e);
            }
            if (!sectionDetailsMap.isEmpty()) {
                moduleSectionList.add(sectionDetailsMap);
            }

        }
        return moduleSectionList;
    }

    /**
     * Reads the current product code, product type, license type and license version on every
     * call. The && chain stops at the first failing check, so customCheck runs only after the role
     * and data checks have passed. A null or empty JSON object fails at once.
     */
    private boolean validateJsonData(org.json.simple.JSONObject sectionDetails, DCUser dcUser) {
        String productCode = ProductUrlLoader.getInstance().getValue("productcode");
        String productType = LicenseProvider.getInstance().getProductType();
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();

        if (sectionDetails != null && !sectionDetails.isEmpty() &&
                roleCheck((String) sectionDetails.get("roles"), (String) sectionDetails.get("multiRoleCheck"), dcUser) &&
                validateData((String) sectionDetails.get("productCode"), (String) sectionDetails.get("isProductCodeNegation"), productCode) &&
                validateData((String) sectionDetails.get("productType"), (String) sectionDetails.get("isProductTypeNegation"), productType) &&
                validateData((String) sectionDetails.get("licenseType"), (String) sectionDetails.get("isLicenseTypeNegation"), licenseType) &&
                validateData((String) sectionDetails.get("licenseVersion"), (String) sectionDetails.get("isLicenseVersionNegation"), licenseVersion) &&
                customCheck((String) sectionDetails.get("customCheckClass"), (String) sectionDetails.get("customCheckMethod"))) {
            return true;
        }
        return false;
    }

    /**
     * key is a comma-separated list compared case-insensitively, without trimming. Example: key
     * "Free,Standard" and value "standard" gives true, or false when keyNegate is "true". A null
     * or empty key always passes, whatever the negation. A null current value matches nothing, so
     * it fails unless negated.
     */
    private boolean validateData(String key, String keyNegate, String valueComparator) {
        boolean isValid = false;
        if (key != null && !key.isEmpty()) {
            // Entries are not trimmed, so in "Free, Standard" the second entry is " Standard" and
            // does not match "Standard".
            String dataArray[] = key.split(",");
            for (String data : dataArray) {
                if (valueComparator != null && (valueComparator.equalsIgnoreCase(data))) {
                    isValid = true;
                    break;
                }
            }
            // Negation flag inverts the match result
            if (keyNegate != null && (keyNegate.equalsIgnoreCase("true"))) {
                isValid = !isValid;
            }
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * When both names are given, it creates the class through its no-arg constructor and calls the
     * named no-arg method. getDeclaredMethod only finds methods declared on that class itself, not
     * inherited ones. Any failure, such as a missing class or method, an access error or a
     * non-boolean result, is logged and returns false, hiding the item. If either name is absent,
     * the check passes.
     */
    private boolean customCheck(String customCheckClass, String customCheckMethod) {
        if (customCheckClass != null && !customCheckClass.isEmpty() && customCheckMethod != null && !customCheckMethod.isEmpty()) {
            try {
                Object classObject = Class.forName(customCheckClass).newInstance();
                if (classObject == null) {
                    return true;
                }
                Method method = classObject.getClass().getDeclaredMethod(customCheckMethod);
                return (boolean) method.invoke(classObject);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in custom check class - " + customCheckClass, e);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * When multiRoleCheck is "true", the user must hold every listed role; otherwise one matching
     * role is enough. Example: roles "A,B" for a user with only A gives false under "true" (it
     * stops at B), and true otherwise (it stops at A). With no roles listed, the check passes.
     */
    private boolean roleCheck(String roles, String multiRoleCheck, DCUser dcUser) {
        boolean isValid = false;
        if (roles != null && !roles.isEmpty()) {
            String rolesArray[] = roles.split(",");
            for (String role : rolesArray) {
                if (multiRoleCheck != null && (multiRoleCheck.equalsIgnoreCase("true"))) {
                    if (dcUser.isUserInRole(role)) {
                        isValid = true;
                    } else {
                        isValid = false;
                        break;
                    }
                } else {
                    if (dcUser.isUserInRole(role)) {
                        isValid = true;
                        break;
                    }
                    isValid = false;
                }
            }
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Compares the stored "productCode" case-insensitively with the current product code. A
     * missing key makes toString throw NullPointerException. The current value comes from the
     * sym.webclient ProductUrlLoader, not the one used in validateJsonData.
     */
    protected boolean isProductCodeChanged(Map tabCompDetails) {
        return !tabCompDetails.get("productCode").toString().equalsIgnoreCase(com.adventnet.sym.webclient.common.ProductUrlLoader.getInstance().getValue("productcode"));
    }

    /**
     * Same pattern as the product code check, against the current license version; a missing
     * "licenseVersion" key throws NullPointerException.
     */
    private boolean isLicenseVersionChanged(Map tabCompDetails) {
        return !tabCompDetails.get("licenseVersion").toString().equalsIgnoreCase(LicenseProvider.getInstance().getLicenseVersion());
    }

    /**
     * Same pattern, against the current license type from LicenseProvider.
     */
    private boolean isLicenseTypeChanged(Map tabCompDetails) {
        return !tabCompDetails.get("licenseType").toString().equalsIgnoreCase(LicenseProvider.getInstance().getLicenseType());
    }

    /**
     * Same pattern, against the current product type from LicenseProvider.
     */
    private boolean isProductTypeChanged(Map tabCompDetails) {
        return !tabCompDetails.get("productType").toString().equalsIgnoreCase(LicenseProvider.getInstance().getProductType());
    }

    /**
     * Forwards every entry of the given map as a request parameter to the parent product's
     * SAVE_SECURITY_SETTINGS API and returns the response converted to a map. Because Properties
     * is a Hashtable, a null key or value in the input throws NullPointerException, which the
     * catch wraps in a DCAPIException.
     */
    public Map saveSecuritySettings(String customerID, Map saveSecuritySettingsDetails) throws DCAPIException {
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            reqParams.putAll(saveSecuritySettingsDetails);
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "SAVE_SECURITY_SETTINGS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            // The customer ID goes into the API's configured headers, so the parent product
            // applies the settings for that customer; a null ID throws, again because Properties
            // rejects nulls.
            headerProps.put("X-Customer", customerID);
            Object responseJSON = restAPI.execute(parentProductId, apiId, reqParams,headerProps,true);
            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            // A null or "Failed" check becomes BAD_REQUEST. The code and message come from the
            // response's errorCode and errorMsg, with fixed defaults when they are absent.
            if (responseCheck == null || responseCheck.equals("Failed")) {
                JSONObject jsonObject = (JSONObject) responseJSON;
                throw new DCAPIException(Response.Status.BAD_REQUEST, jsonObject.optLong("errorCode",1112000), jsonObject.optString("errorMsg","Error in saving NAT settings for the parent product"));
            }
            Map<String,Object> returnMap = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
            return returnMap;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in saving Security settings for product :: "+AdsCommonUtilExtn.getProductName(parentProductId), e);
            // Rethrows DCAPIException unchanged and wraps anything else, so callers only ever
            // receive DCAPIException.
            throw e instanceof DCAPIException ? (DCAPIException) e : new DCAPIException(e);
        }

    }

    /**
     * Makes two calls in order: first the parent product's SECURE_GATEWAY_SETTINGS, then the web
     * server port of the product tagged "OpManager". If either check fails, a BAD_REQUEST
     * exception is thrown and no partial result is returned.
     */
    public Map getSecureGatewaySettings() throws DCAPIException {
        Map<Object, List> responseList = new HashMap();
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "SECURE_GATEWAY_SETTINGS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            Object responseJSON = restAPI.execute(parentProductId, apiId, reqParams,headerProps,false);
            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            if (responseCheck == null || responseCheck.equals("Failed")) {
                JSONObject jsonObject = (JSONObject) responseJSON;
                throw new DCAPIException(Response.Status.BAD_REQUEST, jsonObject.optLong("errorCode",1112000), jsonObject.optString("errorMsg","Error in saving NAT settings for the parent product"));
            }
            responseList.putAll(CommonUtil.jsonObjectToMap((JSONObject) responseJSON));
            // Reuses the same RestAPI instance; the second response is read back through
            // getResponseObject, not from execute's return value.
            Long OPMProductID = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            Object port = null;
            restAPI.execute(RestAPIUtil.getAPIId(OPMProductID, "GET_WEB_SERVER_PORT"), new Properties());
            responseJSON = restAPI.getResponseObject();
            responseCheck = RmmApiErrorHandling.apiResponseCheck(OPMProductID, responseJSON);
            if (responseCheck == null || responseCheck.equals("Failed")) {
                JSONObject jsonObject = (JSONObject) responseJSON;
                throw new DCAPIException(Response.Status.BAD_REQUEST, jsonObject.optLong("errorCode",1112000), jsonObject.optString("errorMsg","Error in saving NAT settings for the parent product"));
            }
            // port stays null when the response is not a JSONObject, and that null is still added
            // to customPorts below.
            if (responseJSON instanceof JSONObject) {
                port = ((JSONObject) responseJSON).get("httpsPort");
            }
            // Example result: serverProperties gains customPorts = [{portName: "monitoringPort",
            // port: 8443}], replacing any existing customPorts entry. If serverProperties is
            // absent, the port is not added at all.
            if (responseList.containsKey("serverProperties")) {
                HashMap portMap = new HashMap();
                portMap.put("portName", "monitoringPort");
                portMap.put("port", port);
                List portList = new ArrayList();
                portList.add(portMap);
                HashMap serverProps = (HashMap) responseList.get("serverProperties");
                serverProps.put("customPorts", portList);
            }
            return responseList;
        } catch (Exception e) {
            // Logs under the parent product's name even when the OpManager port call is the one
            // that failed.
            logger.log(Level.SEVERE, "Error in getting Secure Gateway settings for product :: "+AdsCommonUtilExtn.getProductName(parentProductId), e);
            throw e instanceof DCAPIException ? (DCAPIException) e : new DCAPIException(e);
        }
    }
}
