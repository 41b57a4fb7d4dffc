package com.me.rmm.launcher;

import static com.me.rmm.test.RmmTestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.onpremise.start.DCStarter;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.ads.RmmIntegrationSettingsUtil;
import com.me.rmm.persistence.StandAlonePersistenceRMMExtn;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The servlets, the DB clean-up program and the host's entry points (start and stop: RmmServerLifecycleTest). */
class HostLauncherTest {
    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @AfterEach
    void restore() {
        RmmTestServer.restoreData();
    }

    static Result get(String path, String customer) {
        Result r = RmmTestServer.call("GET", path, "admin", customer, null);
        assertEquals(200, r.status(), r.body());
        return r;
    }

    // SAML response login (the host's login page keeps the outcome in the session)
    static HttpResponse<String> samlPost(HttpClient client, String signedIn, String nameId, String status) throws Exception {
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml:Issuer>rmm-test-idp</saml:Issuer><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:" + status
                + "\"/></samlp:Status><saml:Assertion><saml:Subject><saml:NameID>" + nameId + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
        String form = "SAMLResponse=" + URLEncoder.encode(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        HttpRequest.Builder post = HttpRequest.newBuilder(URI.create(RmmTestServer.BASE + DCStarter.SAML_PATH))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        if (signedIn != null) {
            post.header("Authorization", RmmTestServer.basic(signedIn));
        }
        return client.send(post.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JSONObject loginPage(HttpClient client) throws Exception {
        return new JSONObject(client.send(HttpRequest.newBuilder(URI.create(RmmTestServer.BASE + "/configurations")).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    static void enableSaml() {
        sql("INSERT INTO \"DCProductSettings\" VALUES ('SAML_SETTINGS', ?) ON CONFLICT (\"SETTING_NAME\") DO UPDATE SET \"SETTING_VALUE\" = EXCLUDED.\"SETTING_VALUE\"",
                new JSONObject().put("idpEntityId", "rmm-test-idp").toString());
    }

    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    @Test
    void samlResponses() throws Exception {
        sql("DELETE FROM \"DCProductSettings\" WHERE \"SETTING_NAME\" = 'SAML_SETTINGS'");
        HttpClient disabled = browser();
        assertEquals(302, samlPost(disabled, null, "admin", "Success").statusCode());
        assertEquals("SAML authentication is disabled", loginPage(disabled).getString("SAML_errorCode"));

        enableSaml();
        HttpClient client = browser();
        HttpResponse<String> known = samlPost(client, null, "admin", "Success");
        assertEquals(302, known.statusCode());
        assertTrue(known.headers().firstValue("Location").orElseThrow().endsWith("j_security_check"));
        JSONObject session = loginPage(client);
        assertEquals("admin", session.getString("j_username"));
        assertEquals("success", session.getString("login_status"));

        JSONObject unknown = new JSONObject(samlPost(browser(), null, "nobody", "Success").body());
        assertEquals("failed", unknown.getString("login_status"));
        assertEquals("No user account exists for this user. Contact your administrator.", unknown.getString("SAML_errorCode"));

        sql("INSERT INTO \"UserMgmtParams\" VALUES ('nameID', 'mailID')"); // accounts looked up by mail address
        JSONObject unknownMail = new JSONObject(samlPost(browser(), null, "nobody@acme.example", "Success").body());
        assertEquals("No user account exists for this user. Contact your administrator.", unknownMail.getString("SAML_errorCode"));

        JSONObject failed = new JSONObject(samlPost(browser(), null, "admin", "Requester").body());
        assertEquals("Authentication failed", failed.getString("SAML_errorCode"));
        assertEquals("true", failed.getString("skipSAML"));
    }

    @Test
    void samlResponseWhileSignedIn() throws Exception {
        enableSaml();
        sql("DELETE FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = 'SINGLE_SIGNOUT_ALL_TIME'");
        HttpClient client = browser();
        HttpResponse<String> same = samlPost(client, "admin", "-\\admin", "Success");
        assertEquals(302, same.statusCode());
        assertTrue(same.headers().firstValue("Location").orElseThrow().endsWith("/configurations"), "already signed in");
        assertFalse(loginPage(client).has("j_username"));
        assertNull(sql("SELECT \"PARAM_VALUE\" FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = 'SINGLE_SIGNOUT_ALL_TIME'"));

        HttpResponse<String> other = samlPost(client, "technician", "admin", "Success");
        assertEquals(302, other.statusCode());
        assertTrue(other.headers().firstValue("Location").orElseThrow().endsWith("j_security_check"));
        assertNotNull(sql("SELECT \"PARAM_VALUE\" FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = 'SINGLE_SIGNOUT_ALL_TIME'"), "every user signed out of DC");
        JSONObject session = loginPage(client);
        assertEquals("admin", session.getString("j_username"));
        assertFalse(session.has("login_status"), "the technician's session was replaced");
    }

    @Test
    void productIntegrationCheck() {
        Result r = RmmTestServer.callUrl("POST", DCStarter.CHECK_INTEGRATION_PATH, null, null, "", "text/plain");
        assertEquals(200, r.status());
        assertEquals("true", r.body().trim());
    }

    @Test
    void cleanUpProgramDropsTheOldDatabaseAndRole(@TempDir Path home) throws Exception {
        Properties db = RemoteDBAccessUtil.getDBProps();
        String role = "rmm_cleanup_probe";
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/database_params.conf"), Files.readString(Paths.get(System.getProperty("server.home"),
                "conf/database_params.conf")).replaceAll("(?m)^r_username=.*$", "r_username=" + role));
        try (Connection su = DriverManager.getConnection(db.getProperty("url"), "postgres", db.getProperty("superuser_pass"))) {
            su.createStatement().execute("DROP DATABASE IF EXISTS desktopcentral");
            su.createStatement().execute("DROP ROLE IF EXISTS " + role);
            su.createStatement().execute("CREATE DATABASE desktopcentral");
            su.createStatement().execute("CREATE ROLE " + role);
            Process run = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), "-Dserver.home=" + home, StandAlonePersistenceRMMExtn.class.getName())
                    .inheritIO().start();
            assertEquals(0, run.waitFor());
            ResultSet left = su.createStatement().executeQuery("SELECT (SELECT count(*) FROM pg_database WHERE datname = 'desktopcentral')"
                    + " + (SELECT count(*) FROM pg_roles WHERE rolname = '" + role + "')");
            left.next();
            assertEquals(0, left.getInt(1));
            assertEquals("t", sql("SELECT count(*) = 1 FROM pg_roles WHERE rolname = 'medc'"));
        }
    }

    static JSONObject graph(String name, String query, Map<String, Integer> values, String actionLink) {
        JSONObject graph = get("host/graphs/" + name + query, "1").json();
        assertEquals(values, graph.getJSONObject("values").toMap(), name);
        JSONArray entries = graph.getJSONArray("entries");
        assertEquals(values.size(), entries.length(), name);
        for (int i = 0; actionLink != null && i < entries.length(); i++) {
            assertTrue(entries.getJSONObject(i).getString("actionLink").contains(actionLink), entries.toString());
        }
        return graph;
    }

    @Test
    void managementGraphs() {
        JSONObject os = graph("rmm_computer_by_os", "", Map.of("Windows 10", 1, "Windows Server 2019", 1, "Ubuntu", 1), "/inventory/reports/1110?osName=");
        assertEquals("Systems by Operating System", os.getJSONObject("chartProps").getString("title"));
        graph("rmm_patch_status_summary", "", Map.of("Installed", 2, "Missing", 2), "/patch/reports/vulnerable-patch");
        graph("rmm_system_health_summary", "", Map.of("Healthy", 1, "Vulnerable", 1, "Highly Vulnerable", 1), "/patch/reports/system-health-report");
        long now = System.currentTimeMillis(), day = 86_400_000L;
        sql("UPDATE \"AgentContact\" SET \"LAST_CONTACT_TIME\" = ? WHERE \"RESOURCE_ID\" = 301", now - day);
        sql("UPDATE \"AgentContact\" SET \"LAST_CONTACT_TIME\" = ? WHERE \"RESOURCE_ID\" = 302", now - 20 * day);
        graph("rmm_mob_last_contact_time", "?customerID=1", Map.of("inactive0to3", 1, "inactive4to7", 0, "inactive8to15", 0,
                "inactive16to30", 1, "inactiveAbove30", 0), null); // acme-tab is not enrolled
    }

    @Test
    void monitoringGraphs() {
        graph("opm_network_by_severity", "?opmCustomerID=301", Map.of("Critical", 1, "Trouble", 1, "Attention", 1, "Clear", 1),
                "/Inventory/List/Monitoring/Devices");
        graph("opm_active_alarm", "?opmCustomerID=301", Map.of("Critical", 1, "Trouble", 1, "Attention", 1), "/Alarms/Alarm/Active");
        JSONObject byType = graph("rmm_device_by_type", "?opmCustomerID=301&dcCustomerID=1", Map.of("Workstation", 2, "Server", 1, "iOS", 1,
                "Android", 1, "Switch", 2, "Router", 1, "Firewall", 1), null);
        assertEquals("Devices by Type", byType.getJSONObject("chartProps").getString("title"));
        assertTrue(byType.getJSONArray("entries").toList().stream().anyMatch(e -> String.valueOf(((Map) e).get("actionLink")).contains("mdmp/inventory")));
        assertEquals(Map.of(), get("host/graphs/opm_active_alarm", "1").json().getJSONObject("values").toMap(), "no OPM customer asked");
    }

    static JSONObject row(JSONArray rows, String column, String value) {
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).getJSONObject(column).get("VALUE"))) {
                return rows.getJSONObject(i);
            }
        }
        return fail("no row " + value + " in " + rows);
    }

    @Test
    void remoteOfficesView() {
        JSONArray rows = get("host/views/rmmRemoteOffices", "1").array();
        assertEquals(2, rows.length());
        JSONObject local = row(rows, "BRANCH_OFFICE_NAME", "Local Office");
        JSONObject branch = row(rows, "BRANCH_OFFICE_NAME", "Acme Branch");
        assertTrue(local.getJSONObject("icons_column").getJSONObject("PAYLOAD").getBoolean("isDefault"));
        assertFalse(local.getJSONObject("ACTION").has("PAYLOAD"));
        JSONObject action = branch.getJSONObject("ACTION").getJSONObject("PAYLOAD");
        assertFalse(action.getBoolean("isDefault"));
        assertTrue(action.getBoolean("hasDS"));
        assertFalse(action.getBoolean("isDCROAvail"), "Acme has one office without a distribution server");
        JSONObject export = row(get("host/views/rmmRemoteOffices?isExport=true", "1").array(), "BRANCH_OFFICE_NAME", "Acme Branch");
        assertFalse(export.has("ACTION"));
        assertFalse(export.getJSONObject("icons_column").has("PAYLOAD"));
    }

    @Test
    void customersView() {
        get("rmm/managedEndpoints", "1");
        JSONObject acme = row(get("host/views/rmmCustomers", null).array(), "CUSTOMER_NAME", "Acme");
        RMMManagedEndpoints endpoints = RMMManagedEndpoints.getInstance();
        assertEquals(endpoints.getTotalEndpoints("Acme").longValue(), acme.getJSONObject("MANAGED_DEVICES").getLong("VALUE"));
        assertEquals(endpoints.getTotalMdmEndpoints("Acme").longValue(), acme.getJSONObject("MOBILE_DEVICES").getJSONObject("PAYLOAD").getLong("endpointCount"));
        assertEquals(endpoints.getTotalOpmEndpoints("Acme").longValue(), acme.getJSONObject("MONITORING_DEVICES").getLong("VALUE"));
        assertTrue(endpoints.getTotalEndpoints("Acme") > 0);
        assertEquals(2, acme.getJSONObject("BranchOffice_Count").getJSONObject("PAYLOAD").getInt("remoteOfficeCount"));
    }

    @Test
    void tfaPermanentDisableRequest() throws Exception {
        Result r = RmmTestServer.call("POST", "host/tfa/permanentDisable", "technician", null, new JSONObject().put("name", "Tech")
                .put("email", "tech@acme.example").put("reason", "2").put("type", "permanent").put("tfaDisablingKey", "K-1").toString());
        assertEquals(200, r.status(), r.body());
        List<String> posts = Files.readAllLines(Paths.get(System.getProperty("server.home"), "logs/creator-posts.log"));
        JSONObject post = new JSONObject(posts.get(posts.size() - 1));
        assertEquals("TFADisableForm", post.getString("form"));
        assertEquals("Enabled SAML authentication for the product users", post.getJSONObject("data").getString("Reason"));
        assertEquals("K-1", post.getJSONObject("data").getString("DisablingKey"));
    }

    @Test
    void securitySettingsScore() throws Exception {
        JSONObject settings = get("host/securitySettings", null).json();
        assertEquals(4.0, settings.getDouble("basicSettingTotalScore"));
        assertTrue(settings.getJSONObject("basicSettings").getBoolean("isCentralServerUpgraded"));
        sql("INSERT INTO \"UpdatesParams\" VALUES ('LATEST_BUILD_VERSION', '99.1.2400.1'), ('UPDATE_MESSAGE_PRIORITY', '1'),"
                + " ('UPDATE_DOWNLOAD_URL', 'https://localhost/sp') ON CONFLICT DO NOTHING");
        JSONObject fix = get("host/securitySettings", null).json();
        assertTrue(fix.getJSONObject("basicSettings").getBoolean("isSecurityFixAvailable"));
        assertFalse(fix.getJSONObject("basicSettings").getBoolean("isCentralServerUpgraded"));
        assertEquals(settings.getDouble("basicSettingSecureScore") - 1, fix.getDouble("basicSettingSecureScore"));
        // the running 10.1.2316.1 is older than 10.2.1.1, though its parts have more digits
        sql("UPDATE \"UpdatesParams\" SET \"PARAM_VALUE\" = '10.2.1.1' WHERE \"PARAM_NAME\" = 'LATEST_BUILD_VERSION'");
        assertTrue(get("host/securitySettings", null).json().getJSONObject("basicSettings").getBoolean("isSecurityFixAvailable"));
    }

    @Test
    void httpsEnforcementAutoAndManual() throws Exception {
        assertEquals(403, RmmTestServer.call("POST", "host/httpsEnforcement/manual", "technician", null, null).status());
        for (String mode : List.of("auto", "manual")) {
            sql("DELETE FROM \"RmmIntegrationUpdateEvent\"");
            assertEquals(200, RmmTestServer.call("POST", "host/httpsEnforcement/" + mode, "admin", null, null).status());
            JSONObject opm = new JSONObject(sql("SELECT \"REQUEST_PARAM\" FROM \"RmmIntegrationUpdateEvent\" WHERE \"PRODUCT_ID\" = 2"));
            assertEquals("https", opm.getString("PROTOCOL"), mode);
            assertEquals(8061, opm.getInt("PORT"));
        }
        assertEquals("true", sql("SELECT \"PARAM_VALUE\" FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = 'INSECURE_COMM_DISABLED'"));
        assertEquals("true", sql("SELECT \"PARAM_VALUE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'RMM_IS_ENABLE_HTTPS'"));
        assertEquals("0", sql("SELECT count(*) FROM \"RmmIntegrationUpdateEvent\" WHERE \"REQUEST_PARAM\" NOT LIKE '%https%'"));
        // a pending move is applied only when the product answers at its new address (the OPM stand-in has no HTTPS)
        RmmIntegrationSettingsUtil.updateIntegratedProducts();
        assertEquals("2", sql("SELECT \"STATUS\" FROM \"RmmIntegrationUpdateEvent\" WHERE \"PRODUCT_ID\" = 2"));
        assertEquals("http", sql("SELECT \"PROTOCOL\" FROM \"ADSProductDetails\" WHERE \"PRODUCT_ID\" = 2"));
    }

    @Test
    void remoteOfficeDetails() throws Exception {
        JSONObject office = get("host/som/remoteOffices/2", "1").json();
        assertEquals("Acme Branch", office.getString("remoteOfficeName"));
        assertEquals("true".equals(sql("SELECT \"LINUX_ENABLED\"::text FROM \"AgentSettings\" WHERE \"CUSTOMER_ID\" = 1")), office.getBoolean("islinuxEnabled"));
        Result otherCustomers = RmmTestServer.call("GET", "host/som/remoteOffices/4", "admin", "1", null);
        assertEquals(500, otherCustomers.status());
        assertEquals("1003", otherCustomers.json().getString("error_code"));
    }
}
