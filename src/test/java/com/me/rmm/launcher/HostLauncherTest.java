package com.me.rmm.launcher;

import static org.junit.jupiter.api.Assertions.*;

import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.onpremise.start.DCStarter;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.persistence.StandAlonePersistenceRMMExtn;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;
import com.me.rmm.util.RMMService;

import java.net.CookieManager;
import java.net.Socket;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 33-44: the servlets, host start/stop, the DB clean-up program and the host's entry points of the launcher. */
class HostLauncherTest {
    private static final Properties DB = RemoteDBAccessUtil.getDBProps();

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    static String sql(String sql, Object... args) throws Exception {
        try (Connection con = DriverManager.getConnection(DB.getProperty("url"), DB.getProperty("username"), DB.getProperty("password"));
             PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            if (!st.execute()) {
                return null;
            }
            try (ResultSet rs = st.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    static Result get(String path, String customer) {
        Result r = RmmTestServer.call("GET", path, "admin", customer, null);
        assertEquals(200, r.status(), r.body());
        return r;
    }

    static boolean answers(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- job 33: SAML response login (the host's login page keeps the outcome in the session)
    static HttpResponse<String> samlPost(HttpClient client, String nameId, String status) throws Exception {
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml:Issuer>rmm-test-idp</saml:Issuer><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:" + status
                + "\"/></samlp:Status><saml:Assertion><saml:Subject><saml:NameID>" + nameId + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
        String form = "SAMLResponse=" + URLEncoder.encode(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        return client.send(HttpRequest.newBuilder(URI.create(RmmTestServer.BASE + DCStarter.SAML_PATH))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static JSONObject loginPage(HttpClient client) throws Exception {
        return new JSONObject(client.send(HttpRequest.newBuilder(URI.create(RmmTestServer.BASE + "/configurations")).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    @Test
    void job33SamlDisabled() throws Exception {
        sql("DELETE FROM \"DCProductSettings\" WHERE \"SETTING_NAME\" = 'SAML_SETTINGS'");
        HttpClient client = browser();
        assertEquals(302, samlPost(client, "admin", "Success").statusCode());
        assertEquals("SAML authentication is disabled", loginPage(client).getString("SAML_errorCode"));
    }

    @Test
    void job33SamlResponses() throws Exception {
        sql("INSERT INTO \"DCProductSettings\" VALUES ('SAML_SETTINGS', ?) ON CONFLICT (\"SETTING_NAME\") DO UPDATE SET \"SETTING_VALUE\" = EXCLUDED.\"SETTING_VALUE\"",
                new JSONObject().put("idpEntityId", "rmm-test-idp").toString());
        try {
            HttpClient client = browser();
            HttpResponse<String> known = samlPost(client, "admin", "Success");
            assertEquals(302, known.statusCode());
            assertTrue(known.headers().firstValue("Location").orElseThrow().endsWith("j_security_check"));
            JSONObject session = loginPage(client);
            assertEquals("admin", session.getString("j_username"));
            assertEquals("success", session.getString("login_status"));

            JSONObject unknown = new JSONObject(samlPost(browser(), "nobody", "Success").body());
            assertEquals("failed", unknown.getString("login_status"));
            assertEquals("No user account exists for this user. Contact your administrator.", unknown.getString("SAML_errorCode"));

            JSONObject failed = new JSONObject(samlPost(browser(), "admin", "Requester").body());
            assertEquals("Authentication failed", failed.getString("SAML_errorCode"));
            assertEquals("true", failed.getString("skipSAML"));
        } finally {
            sql("DELETE FROM \"DCProductSettings\" WHERE \"SETTING_NAME\" = 'SAML_SETTINGS'");
        }
    }

    @Test
    void job34ProductIntegrationCheck() {
        Result r = RmmTestServer.callUrl("POST", DCStarter.CHECK_INTEGRATION_PATH, null, null, "", "text/plain");
        assertEquals(200, r.status());
        assertEquals("true", r.body().trim());
    }

    /** Counts kept over the restart and the fresh-start flag: RmmServerLifecycleTest; here the rest of jobs 35/36. */
    @Test
    void job35and36RestartStartsMonitoringSetsProfilesAndGrantsReadOnlyUser() throws Exception {
        sql("UPDATE \"RmmParams\" SET \"PARAM_VALUE\" = 'true' WHERE \"PARAM_NAME\" IN ('RMM_FRESH_START', 'FIRST_START_AFTER_UPGRADE')");
        sql("UPDATE \"AaaUserProfile\" SET \"TIMEZONE\" = NULL, \"LANGUAGE_CODE\" = NULL");
        sql("REVOKE SELECT ON \"CustomerInfo\" FROM medc");
        sql("DELETE FROM \"RmmServerBuildHistory\"");

        DCStarter.stopHost();
        assertFalse(answers(8060), "monitoring product stopped");
        assertFalse(answers(8020));
        DCStarter.startHost();
        assertTrue(answers(8060), "monitoring product started");
        assertEquals(TimeZone.getDefault().getID(), sql("SELECT \"TIMEZONE\" FROM \"AaaUserProfile\" WHERE \"USER_ID\" = 1"));
        assertNotNull(sql("SELECT \"LANGUAGE_CODE\" FROM \"AaaUserProfile\" WHERE \"USER_ID\" = 1"));
        assertEquals("false", sql("SELECT \"PARAM_VALUE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'FIRST_START_AFTER_UPGRADE'"));
        assertEquals("t", sql("SELECT has_table_privilege('medc', '\"CustomerInfo\"', 'SELECT')"));
        assertNotNull(sql("SELECT max(\"BUILD_NUMBER\") FROM \"RmmServerBuildHistory\""));
    }

    @Test
    void job36NewerMonitoringBuildShowsTheTroubleshooterPage() throws Exception {
        Path home = Paths.get(System.getProperty("server.home"));
        Path conf = home.resolve("../MonitoringCentral/conf/RMM/rmm-product.conf");
        Path page = home.resolve("maintenance_mode.html");
        String original = Files.readString(conf);
        Files.deleteIfExists(page);
        try {
            Files.writeString(conf, original.replaceAll("rmm_fw_buildnumber=\\d+", "rmm_fw_buildnumber=999999"));
            new RMMService().start();
            assertTrue(Files.readString(page).contains("Management server build is not compatible"));
        } finally {
            Files.writeString(conf, original);
            Files.deleteIfExists(page);
        }
    }

    @Test
    void job37CleanUpProgramDropsTheOldDatabaseAndRole(@TempDir Path home) throws Exception {
        String role = "rmm_cleanup_probe";
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/database_params.conf"), Files.readString(Paths.get(System.getProperty("server.home"),
                "conf/database_params.conf")).replaceAll("(?m)^r_username=.*$", "r_username=" + role));
        try (Connection su = DriverManager.getConnection(DB.getProperty("url"), "postgres", DB.getProperty("superuser_pass"))) {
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

    @Test
    void job38DashboardGraphs() {
        JSONObject os = get("host/graphs/rmm_computer_by_os", "1").json();
        assertEquals(Map.of("Windows 10", 1, "Windows Server 2019", 1, "Ubuntu", 1), os.getJSONObject("values").toMap());
        assertEquals(3, os.getJSONArray("entries").length());
        assertEquals("Systems by Operating System", os.getJSONObject("chartProps").getString("title"));
        JSONObject alarms = get("host/graphs/opm_active_alarm?opmCustomerID=301", "1").json();
        assertEquals(Map.of("Critical", 1, "Trouble", 1, "Attention", 1), alarms.getJSONObject("values").toMap());
        assertTrue(alarms.getJSONArray("entries").getJSONObject(0).getString("actionLink").contains("/Alarms/Alarm/Active"));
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
    void job39RemoteOfficesView() {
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
    void job40CustomersView() {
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
    void job41TfaPermanentDisableRequest() throws Exception {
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
    void job42SecuritySettingsScore() throws Exception {
        JSONObject settings = get("host/securitySettings", null).json();
        assertEquals(4.0, settings.getDouble("basicSettingTotalScore"));
        assertTrue(settings.getJSONObject("basicSettings").getBoolean("isCentralServerUpgraded"));
        sql("INSERT INTO \"UpdatesParams\" VALUES ('LATEST_BUILD_VERSION', '99.1.2400.1'), ('UPDATE_MESSAGE_PRIORITY', '1'),"
                + " ('UPDATE_DOWNLOAD_URL', 'https://localhost/sp') ON CONFLICT DO NOTHING");
        try {
            JSONObject fix = get("host/securitySettings", null).json();
            assertTrue(fix.getJSONObject("basicSettings").getBoolean("isSecurityFixAvailable"));
            assertFalse(fix.getJSONObject("basicSettings").getBoolean("isCentralServerUpgraded"));
            assertEquals(settings.getDouble("basicSettingSecureScore") - 1, fix.getDouble("basicSettingSecureScore"));
        } finally {
            sql("DELETE FROM \"UpdatesParams\" WHERE \"PARAM_NAME\" IN ('LATEST_BUILD_VERSION', 'UPDATE_MESSAGE_PRIORITY', 'UPDATE_DOWNLOAD_URL')");
        }
    }

    @Test
    void job43HttpsEnforcement() throws Exception {
        String insecure = sql("SELECT \"PARAM_VALUE\" FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = 'INSECURE_COMM_DISABLED'");
        String https = sql("SELECT \"PARAM_VALUE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'RMM_IS_ENABLE_HTTPS'");
        try {
            assertEquals(403, RmmTestServer.call("POST", "host/httpsEnforcement/manual", "technician", null, null).status());
            assertEquals(200, RmmTestServer.call("POST", "host/httpsEnforcement/manual", "admin", null, null).status());
            assertEquals("true", sql("SELECT \"PARAM_VALUE\" FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = 'INSECURE_COMM_DISABLED'"));
            assertEquals("true", sql("SELECT \"PARAM_VALUE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'RMM_IS_ENABLE_HTTPS'"));
            JSONObject opm = new JSONObject(sql("SELECT \"REQUEST_PARAM\" FROM \"RmmIntegrationUpdateEvent\" WHERE \"PRODUCT_ID\" = 2"));
            assertEquals("https", opm.getString("PROTOCOL"));
            assertEquals(8061, opm.getInt("PORT"));
            assertEquals("0", sql("SELECT count(*) FROM \"RmmIntegrationUpdateEvent\" WHERE \"REQUEST_PARAM\" NOT LIKE '%https%'"));
        } finally {
            sql("DELETE FROM \"RmmIntegrationUpdateEvent\"");
            sql("UPDATE \"SyMParameter\" SET \"PARAM_VALUE\" = ? WHERE \"PARAM_NAME\" = 'INSECURE_COMM_DISABLED'", insecure);
            sql("UPDATE \"RmmParams\" SET \"PARAM_VALUE\" = ? WHERE \"PARAM_NAME\" = 'RMM_IS_ENABLE_HTTPS'", https);
        }
    }

    @Test
    void job44RemoteOfficeDetails() throws Exception {
        JSONObject office = get("host/som/remoteOffices/2", "1").json();
        assertEquals("Acme Branch", office.getString("remoteOfficeName"));
        assertEquals("true".equals(sql("SELECT \"LINUX_ENABLED\"::text FROM \"AgentSettings\" WHERE \"CUSTOMER_ID\" = 1")), office.getBoolean("islinuxEnabled"));
        Result otherCustomers = RmmTestServer.call("GET", "host/som/remoteOffices/4", "admin", "1", null);
        assertEquals(500, otherCustomers.status());
        assertEquals("1003", otherCustomers.json().getString("error_code"));
    }
}
