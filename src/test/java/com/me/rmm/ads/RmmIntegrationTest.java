package com.me.rmm.ads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;
import com.me.rmm.server.api.v1.model.IntegratedProductsDto;
import com.me.rmm.server.api.v1.service.RmmDashboardService;
import com.me.rmm.util.CommonUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** REST calls to the started server that ask the DC and OPM stand-ins. */
class RmmIntegrationTest {

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @AfterEach
    void restore() {
        RmmTestServer.restoreData();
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
    void buildVersionsOfEveryProduct() {
        JSONObject versions = get("rmmBuildVersion");
        assertEquals("10.1.2316.1", versions.getString("rmmBuildVersion"));
        assertEquals(113240015, versions.getJSONObject("DC").getInt("buildNumber"));
        assertEquals("1025", versions.getJSONObject("OpManager").getString("rmmFwBuildNumber"));
    }

    @Test
    void productPropertiesMergedWithRmmInfo() {
        JSONObject props = get("rmmProductProperties").getJSONObject("productProperties");
        assertEquals("DCMSP", props.getString("productCode")); // the parent product's
        assertEquals("RMMCentral", props.getString("productID")); // RMM's
        assertEquals("102316", props.getString("buildNumber"));
    }

    @Test
    void adminAppOnlyForSettingsWriters() throws Exception {
        JSONArray admin = RmmTestServer.call("GET", "integratedProductsSettings", "admin", "1", null).array();
        JSONArray tech = RmmTestServer.call("GET", "integratedProductsSettings", "technician", "1", null).array();
        assertEquals(3, admin.length());
        assertEquals("DC", admin.getJSONObject(0).getString("tagName"));
        assertEquals("http://localhost:8060/apiclient/ember/index.jsp#/Home/Dashboard", admin.getJSONObject(1).getString("url"));
        assertEquals("http://localhost:8020", admin.getJSONObject(2).getString("domainUrl")); // custom app served by the parent
        assertEquals(2, tech.length());
        // served over https, but the product's answer has no https port: the product keeps its http address
        RmmTestServer.breakApi(2, "GET_WEB_SERVER_PORT");
        IntegratedProductsDto monitoring = new IntegratedProductsDto(new JSONObject().put("PRODUCT_ID", 2).put("HOST", "localhost")
                .put("PORT", 8060).put("PROTOCOL", "http"), "https");
        assertEquals("http://localhost:8060", monitoring.getDomainUrl());
    }

    @Test
    void customersMergedByName() {
        JSONArray customers = RmmTestServer.call("GET", "rmmCustomerList", "admin", null, null).array();
        Map<String, JSONObject> byName = new HashMap<>();
        customers.forEach(c -> byName.put(((JSONObject) c).getString("dcCustomerName"), (JSONObject) c));
        assertEquals(301, byName.get("Acme").getInt("opmanagerCustomerId"));
        assertEquals(302, byName.get("Globex").getInt("opmanagerCustomerId"));
    }

    @Test
    void liveChatInfoPrefixedByTag() {
        JSONObject info = get("rmmLiveChat/customerInfo");
        assertEquals("102316", info.getString("rmmBuildNumber"));
        assertEquals(5, info.getInt("dcManagedComputers"));
        assertEquals(4, info.getInt("opmanagerProbeCount"));
    }

    @Test
    void productAndUserMeta() {
        JSONObject meta = get("rmmProductMeta");
        assertEquals("113240015", meta.getString("dcBuildNumber"));
        assertEquals("10.1.2316.1", meta.getString("productVersion"));
        assertEquals("RMMCentral", meta.getString("productCode"));
        RmmTestServer.sql("INSERT INTO \"UserParams\" VALUES (1, 'RMM_LICENSE_LIMIT_EXCEEDED', 'true')");
        JSONObject user = get("rmmUserMeta");
        assertTrue(user.getBoolean("isEndpointLicenseLimitExceeded"));
        assertEquals("en_US", user.getString("defaultLocale"));
        assertTrue(user.has("isTwoFactorEnabled"));
    }

    @Test
    void natSettingsSavedAndRead() {
        assertTrue(get("rmmNatSettings").has("natport"));
        Result saved = send("POST", "rmmSaveNatSettings", "application/natSettingsParameters.v1+json",
                "{\"natAddress\":\"nat.example.test\",\"natHttpsPort\":9443,\"natMonitoringHttpsPort\":9444}");
        assertEquals(200, saved.status(), saved.body());
        JSONObject read = get("rmmNatSettings");
        assertEquals("nat.example.test", read.getString("natAddress"));
        assertEquals(9444, read.getInt("natport"), "monitoring NAT synced to Monitoring Central");
        assertEquals("nat.example.test", read.getString("nataddress"));
        assertEquals("9444", RmmTestServer.sql("SELECT \"MONITORING_PORT\" FROM \"RmmNATServerInfoExt\" WHERE \"NAT_ADDRESS\" = 'nat.example.test'"));
        Result refused = send("POST", "rmmSaveNatSettings", "application/natSettingsParameters.v1+json",
                "{\"natAddress\":\"\",\"natHttpsPort\":9443}");
        assertEquals(400, refused.status(), refused.body()); // the parent product's refusal, not an internal error
        assertEquals(1112002, refused.json().getLong("error_code"), refused.body());
    }

    @Test
    void samlSavedOnlyWhenHttpsEnforced() throws Exception {
        String saml = "{\"isSamlEnabled\":true,\"idpEntityId\":\"okta\",\"idpLoginUrl\":\"%s\"}";
        SyMUtil.updateSyMParameter("INSECURE_COMM_DISABLED", "false");
        Result refused = send("POST", "rmmSaveSamlSettings", "application/idpDetails.v1+json", String.format(saml, "https://idp.test/sso"));
        assertEquals(1112011, refused.json().getLong("error_code"), refused.body());
        SyMUtil.updateSyMParameter("INSECURE_COMM_DISABLED", "true");
        Result bad = send("POST", "rmmSaveSamlSettings", "application/idpDetails.v1+json", String.format(saml, "not a url"));
        assertEquals(1112013, bad.json().getLong("error_code"), bad.body()); // the parent product's error answer
        Result saved = send("POST", "rmmSaveSamlSettings", "application/idpDetails.v1+json", String.format(saml, "https://idp.test/sso"));
        assertEquals("okta", saved.json().getString("idpEntityId"), saved.body());
    }

    @Test
    void securitySettingsSavedThroughParent() {
        Result r = send("PUT", "rmmSecuritySettings", "application/securitySettingsDetails.v1+json", "{\"enableTwoFactor\":true}");
        assertEquals(200, r.status(), r.body());
        assertTrue(r.json().getBoolean("enableTwoFactor"));
        assertTrue(new JSONObject(RmmTestServer.sql("SELECT \"SETTING_VALUE\" FROM \"DCProductSettings\" WHERE \"SETTING_NAME\" = 'SECURITY_SETTINGS'"))
                .getBoolean("enableTwoFactor"), "saved by the parent product");
        Result refused = send("PUT", "rmmSecuritySettings", "application/securitySettingsDetails.v1+json", "{}");
        assertEquals(400, refused.status(), refused.body()); // the parent product's refusal keeps its status and code
        assertEquals(1112000, refused.json().getLong("error_code"), refused.body());
    }

    @Test
    void secureGatewayWithMonitoringPort() throws Exception {
        RmmTestServer.sql("INSERT INTO \"DCProductSettings\" VALUES ('SECURE_GATEWAY_SETTINGS', ?) ON CONFLICT DO NOTHING", // the DC stand-in's SGS
                "{\"serverProperties\":{\"serverName\":\"sgs.test\",\"port\":443}}");
        JSONObject port = get("rmmSecureGatewayServerSettings").getJSONObject("serverProperties").getJSONArray("customPorts").getJSONObject(0);
        assertEquals("monitoringPort", port.getString("portName"));
        assertEquals(8061, port.getInt("port"));
        RmmTestServer.breakApi(2, "GET_WEB_SERVER_PORT");
        Result refused = RmmTestServer.call("GET", "rmmSecureGatewayServerSettings", "admin", "1", null);
        assertEquals(400, refused.status(), refused.body()); // Monitoring Central's error answer, not an internal error
        assertEquals(404, refused.json().getLong("error_code"), refused.body());
    }

    @Test
    void probeDetailsWithKeyDownloadUrl() {
        JSONObject probe = get("som/remote-offices/probeDetails?remoteOfficeID=2&opmCustomerID=301").getJSONObject("PRIMARY");
        assertTrue(probe.getString("downloadProbeKeyUrl").startsWith("http://localhost:8060/api/json/probe/downloadProbeZip?probeName=Acme+Branch"));
        assertEquals("--", get("som/remote-offices/probeDetails?remoteOfficeID=1&opmCustomerID=301").getJSONObject("PRIMARY").getString("downloadProbeKeyUrl"));
    }

    @Test
    void monitoringEndpointsOfRemoteOffice() {
        JSONObject page = get("som/remote-offices/getMonitoringEndpointList?opmCustomerID=301&remoteOfficeID=1&pageSize=1&sortColumn=deviceName&sortOrder=DESC");
        assertEquals(1, page.getJSONArray("rows").length());
        assertTrue(page.getInt("records") >= 1);
    }

    @Test
    void helpdeskIntegration() {
        Result saved = send("POST", "rmmIntegrations/application/helpdesk/settings", "application/applicationDetails.v1+json", "{\"serverUrl\":\"http://localhost:8080\",\"apiKey\":\"k\"}");
        assertEquals(200, saved.status(), saved.body());
        Result features = send("POST", "rmmIntegrations/application/helpdesk/supportedFeatures", "application/supportedFeaturesDetails.v1+json",
                "{\"uemFeatures\":{\"assetSync\":true},\"opmFeatures\":{\"alarmTickets\":true}}");
        assertEquals(200, features.status(), features.body());
        JSONObject read = get("rmmIntegrations/application/helpdesk/supportedFeatures");
        assertTrue(read.getJSONObject("uemFeatures").getBoolean("assetSync"));
        assertTrue(read.getJSONObject("opmFeatures").getBoolean("alarmTickets"));
        assertEquals(200, send("DELETE", "rmmIntegrations/application/helpdesk", "application/json", "{}").status());
        // changing or removing the integration needs a settings writer
        assertEquals(403, RmmTestServer.callUrl("POST", "/api/1.4/rmmIntegrations/application/helpdesk/settings", "technician", "1",
                "{\"serverUrl\":\"http://localhost:8080\"}", "application/applicationDetails.v1+json").status());
        assertEquals(403, RmmTestServer.callUrl("DELETE", "/api/1.4/rmmIntegrations/application/helpdesk", "technician", "1", "{}", "application/json").status());
    }

    @Test
    void probeLastContactsOfTheMonitoringCustomer() {
        Map<String, Map> probes = new HashMap<>();
        new RmmDashboardService().getOpmProbeLastContactTime(301L).forEach(p -> probes.put((String) p.get("roName"), p));
        assertEquals(Set.of("Local Office", "Acme Branch"), probes.keySet());
        assertEquals("Running", probes.get("Local Office").get("serverStatus"));
        assertFalse(((String) probes.get("Local Office").get("lastContact")).isEmpty());
        assertEquals("", probes.get("Acme Branch").get("lastContact"), "never contacted");
    }

    @Test
    void productNotAnsweringGivesConnectionTimedOut() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RmmTestServer.sql("UPDATE \"ADSProductDetails\" SET \"PORT\" = ? WHERE \"PRODUCT_ID\" = 1", closedPort);
        Result r = send("POST", "rmmIntegrations/application/helpdesk/settings", "application/applicationDetails.v1+json", "{\"serverUrl\":\"x\"}");
        assertEquals("110004", r.json().getString("errorCode"));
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
