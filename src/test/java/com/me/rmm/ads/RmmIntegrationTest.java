package com.me.rmm.ads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;
import com.me.rmm.util.CommonUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1-5, 7, 8, 12-15, 18, 20, 22: REST calls to the started server that ask the DC and OPM stand-ins. */
class RmmIntegrationTest {

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    private static JSONObject get(String path) {
        Result r = RmmTestServer.call("GET", path, "admin", "1", null);
        assertEquals(200, r.status(), r.body());
        return r.json();
    }

    private static Result send(String method, String path, String type, String body) {
        return RmmTestServer.callUrl(method, "/api/1.4/" + path, "admin", "1", body, type);
    }

    @Test
    void job1BuildVersionsOfEveryProduct() {
        JSONObject versions = get("rmmBuildVersion");
        assertTrue(versions.getJSONObject("DC").has("buildNumber"));
        assertTrue(versions.getJSONObject("OpManager").has("rmmFwBuildNumber"));
        assertTrue(versions.has("rmmBuildVersion"));
    }

    @Test
    void job2ProductPropertiesMergedWithRmmInfo() {
        JSONObject props = get("rmmProductProperties").getJSONObject("productProperties");
        assertTrue(props.has("productCode") && props.has("productID")); // DC's properties + RMM's
    }

    @Test
    void job3AdminAppOnlyForSettingsWriters() {
        JSONArray admin = RmmTestServer.call("GET", "integratedProductsSettings", "admin", "1", null).array();
        JSONArray tech = RmmTestServer.call("GET", "integratedProductsSettings", "technician", "1", null).array();
        assertEquals(3, admin.length());
        assertEquals("DC", admin.getJSONObject(0).getString("tagName"));
        assertEquals("http://localhost:8060/apiclient/ember/index.jsp#/Home/Dashboard", admin.getJSONObject(1).getString("url"));
        assertEquals("http://localhost:8020", admin.getJSONObject(2).getString("domainUrl")); // custom app served by the parent
        assertEquals(2, tech.length());
    }

    @Test
    void job4CustomersMergedByName() {
        JSONArray customers = RmmTestServer.call("GET", "rmmCustomerList", "admin", null, null).array();
        Map<String, JSONObject> byName = new HashMap<>();
        customers.forEach(c -> byName.put(((JSONObject) c).getString("dcCustomerName"), (JSONObject) c));
        assertEquals(301, byName.get("Acme").getInt("opmanagerCustomerId"));
        assertEquals(302, byName.get("Globex").getInt("opmanagerCustomerId"));
    }

    @Test
    void job5LiveChatInfoPrefixedByTag() {
        JSONObject info = get("rmmLiveChat/customerInfo");
        assertTrue(info.has("rmmBuildNumber") && info.has("opmanagerProbeCount"));
        assertTrue(info.has("dcManagedComputers"));
    }

    @Test
    void job7And8ProductAndUserMeta() {
        JSONObject meta = get("rmmProductMeta");
        assertTrue(meta.has("dcBuildNumber") && meta.has("productVersion"));
        JSONObject user = get("rmmUserMeta");
        assertTrue(user.has("isTwoFactorEnabled") && user.has("defaultLocale") && user.has("isEndpointLicenseLimitExceeded"));
    }

    @Test
    void job12NatSettingsSavedAndRead() {
        assertTrue(get("rmmNatSettings").has("natport"));
        Result saved = send("POST", "rmmSaveNatSettings", "application/natSettingsParameters.v1+json",
                "{\"natAddress\":\"nat.example.test\",\"natHttpsPort\":9443,\"natMonitoringHttpsPort\":9444}");
        assertEquals(200, saved.status(), saved.body());
        assertEquals("nat.example.test", get("rmmNatSettings").getString("natAddress"));
    }

    @Test
    void job13SamlSavedOnlyWhenHttpsEnforced() throws Exception {
        String enforced = SyMUtil.getSyMParameter("INSECURE_COMM_DISABLED");
        String saml = "{\"isSamlEnabled\":true,\"idpEntityId\":\"okta\",\"idpLoginUrl\":\"%s\"}";
        try {
            SyMUtil.updateSyMParameter("INSECURE_COMM_DISABLED", "false");
            Result refused = send("POST", "rmmSaveSamlSettings", "application/idpDetails.v1+json", String.format(saml, "https://idp.test/sso"));
            assertEquals(1112011, refused.json().getLong("error_code"), refused.body());
            SyMUtil.updateSyMParameter("INSECURE_COMM_DISABLED", "true");
            Result bad = send("POST", "rmmSaveSamlSettings", "application/idpDetails.v1+json", String.format(saml, "not a url"));
            assertEquals(1112013, bad.json().getLong("error_code"), bad.body()); // the parent product's error answer
            Result saved = send("POST", "rmmSaveSamlSettings", "application/idpDetails.v1+json", String.format(saml, "https://idp.test/sso"));
            assertEquals("okta", saved.json().getString("idpEntityId"), saved.body());
        } finally {
            SyMUtil.updateSyMParameter("INSECURE_COMM_DISABLED", String.valueOf(enforced));
        }
    }

    @Test
    void job14SecuritySettingsSavedThroughParent() {
        Result r = send("PUT", "rmmSecuritySettings", "application/securitySettingsDetails.v1+json", "{\"enableTwoFactor\":true}");
        assertEquals(200, r.status(), r.body());
        assertTrue(r.json().getBoolean("enableTwoFactor"));
    }

    @Test
    void job15SecureGatewayWithMonitoringPort() throws Exception {
        DataObject settings = AdsCommonUtilExtn.getPersistence().get("DCProductSettings",
                new Criteria(new Column("DCProductSettings", "SETTING_NAME"), "SECURE_GATEWAY_SETTINGS", 0));
        if (settings.isEmpty()) { // the secure gateway server the DC stand-in knows of
            Row row = new Row("DCProductSettings");
            row.set("SETTING_NAME", "SECURE_GATEWAY_SETTINGS");
            row.set("SETTING_VALUE", "{\"serverProperties\":{\"serverName\":\"sgs.test\",\"port\":443}}");
            settings.addRow(row);
            AdsCommonUtilExtn.getPersistence().add(settings);
        }
        JSONObject port = get("rmmSecureGatewayServerSettings").getJSONObject("serverProperties").getJSONArray("customPorts").getJSONObject(0);
        assertEquals("monitoringPort", port.getString("portName"));
        assertEquals(8061, port.getInt("port"));
    }

    @Test
    void job18ProbeDetailsWithKeyDownloadUrl() {
        JSONObject probe = get("som/remote-offices/probeDetails?remoteOfficeID=2&opmCustomerID=301").getJSONObject("PRIMARY");
        assertTrue(probe.getString("downloadProbeKeyUrl").startsWith("http://localhost:8060/api/json/probe/downloadProbeZip?probeName=Acme Branch"));
        assertEquals("--", get("som/remote-offices/probeDetails?remoteOfficeID=1&opmCustomerID=301").getJSONObject("PRIMARY").getString("downloadProbeKeyUrl"));
    }

    @Test
    void job20MonitoringEndpointsOfRemoteOffice() {
        JSONObject page = get("som/remote-offices/getMonitoringEndpointList?opmCustomerID=301&remoteOfficeID=1&pageSize=1&sortColumn=deviceName&sortOrder=DESC");
        assertEquals(1, page.getJSONArray("rows").length());
        assertTrue(page.getInt("records") >= 1);
    }

    @Test
    void job22HelpdeskIntegration() {
        Result saved = send("POST", "rmmIntegrations/application/helpdesk/settings", "application/applicationDetails.v1+json", "{\"serverUrl\":\"http://localhost:8080\",\"apiKey\":\"k\"}");
        assertEquals(200, saved.status(), saved.body());
        Result features = send("POST", "rmmIntegrations/application/helpdesk/supportedFeatures", "application/supportedFeaturesDetails.v1+json",
                "{\"uemFeatures\":{\"assetSync\":true},\"opmFeatures\":{\"alarmTickets\":true}}");
        assertEquals(200, features.status(), features.body());
        JSONObject read = get("rmmIntegrations/application/helpdesk/supportedFeatures");
        assertTrue(read.getJSONObject("uemFeatures").getBoolean("assetSync"));
        assertTrue(read.getJSONObject("opmFeatures").getBoolean("alarmTickets"));
        assertEquals(200, send("DELETE", "rmmIntegrations/application/helpdesk", "application/json", "{}").status());
    }

    @Test
    void productNotAnsweringGivesConnectionTimedOut() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setParentPort(closedPort);
        try {
            Result r = send("POST", "rmmIntegrations/application/helpdesk/settings", "application/applicationDetails.v1+json", "{\"serverUrl\":\"x\"}");
            assertEquals("110004", r.json().getString("errorCode"));
        } finally {
            setParentPort(8020);
        }
    }

    private static void setParentPort(int port) throws Exception {
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("ADSProductDetails",
                new Criteria(new Column("ADSProductDetails", "PRODUCT_ID"), AdsCommonUtilExtn.getParentProductId(), 0));
        Row row = dataObject.getFirstRow("ADSProductDetails");
        row.set("PORT", port);
        dataObject.updateRow(row);
        AdsCommonUtilExtn.getPersistence().update(dataObject);
    }

    @Test
    void multipartFileReachesProduct() throws Exception {
        File licence = File.createTempFile("licence", ".xml");
        Files.writeString(licence.toPath(), "<License/>");
        Object answer = new RestAPI().execute(AdsCommonUtilExtn.getProductIdByTagName("OpManager"), "UPGRADE_BUNDLED_LICENSE",
                new Properties(), new Properties(), "licenseFile", licence, "ss");
        assertEquals(4005, ((JSONObject) answer).getInt("errorCode")); // refused after reading the file (4004 = no file came)
    }

    @Test
    void apiResponseCheckTellsErrorAnswers() throws Exception {
        assertEquals("Failed", RmmApiErrorHandling.apiResponseCheck(2L, new JSONObject().put("errorCode", 4001).put("errorMsg", "x")));
        assertEquals("Success", RmmApiErrorHandling.apiResponseCheck(2L, new JSONObject().put("message", "ok")));
        assertEquals("Success", RmmApiErrorHandling.apiResponseCheck(2L, new JSONArray()));
        assertNull(RmmApiErrorHandling.apiResponseCheck(2L, "ConnectionTimedOut"));
        assertNull(RmmApiErrorHandling.apiResponseCheck(2L, ""));
    }

    @Test
    void jsonToMapNestsHashMapsAndArrayLists() {
        Map map = CommonUtil.jsonObjectToMap(new JSONObject("{\"a\":{\"b\":[{\"c\":1}]},\"n\":null}"));
        assertInstanceOf(HashMap.class, map.get("a"));
        Object list = ((Map) map.get("a")).get("b");
        assertInstanceOf(ArrayList.class, list);
        assertInstanceOf(HashMap.class, ((ArrayList) list).get(0));
        assertTrue(map.containsKey("n"));
        assertNull(map.get("n"));
        assertFalse(CommonUtil.mapToJSONObject(map).getJSONObject("a").isEmpty());
    }
}
