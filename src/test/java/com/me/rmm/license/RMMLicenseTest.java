package com.me.rmm.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.framework.server.task.GlobalTaskHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.license.core.RMMLicenseAPI;
import com.me.rmm.license.core.RMMLicenseProvider;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 25-32 and 45, and the licence rules: trial vs free edition, limits, shortfall, upgrade refusals. */
class RMMLicenseTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static Path installConf;
    private static String originalInstallConf;

    @BeforeAll
    static void start() throws Exception {
        RmmTestServer.start();
        installConf = Path.of(System.getProperty("server.home"), "conf", "install.conf");
        originalInstallConf = Files.readString(installConf);
    }

    @AfterAll
    static void restore() throws Exception {
        Files.writeString(installConf, originalInstallConf);
        RMMLicenseUtil.getInstance().updateManagedEndpointsCount();
    }

    @BeforeEach
    void trialWithProductCounts() throws Exception {
        installedDaysAgo(0);
        RMMLicenseUtil.getInstance().updateManagedEndpointsCount();
    }

    private static void installedDaysAgo(int days) throws Exception {
        Files.writeString(installConf, "it=" + (System.currentTimeMillis() - days * DAY) + "\n");
    }

    // Acme's in-memory counts: computers, mobile devices, OPM devices
    private static void counts(long dc, long mdm, long opm) {
        RmmEndpointEntity acme = new RmmEndpointEntity("Acme");
        acme.setDcEndpointsCount(dc);
        acme.setMdmEndpointsCount(mdm);
        acme.setOpmEndpointsCount(opm);
        RMMManagedEndpoints.getInstance().setRmmEndpointEntities(List.of(acme));
    }

    private static JSONObject get(String path) {
        Result r = RmmTestServer.call("GET", path, "admin", "1", null);
        assertEquals(200, r.status(), r.body());
        return r.json();
    }

    private static Connection connect() throws Exception {
        Properties db = RemoteDBAccessUtil.getDBProps();
        return DriverManager.getConnection(db.getProperty("url"), db.getProperty("username"), db.getProperty("password"));
    }

    private static void sql(String statement) throws Exception {
        try (Connection con = connect()) {
            con.createStatement().execute(statement);
        }
    }

    private static long count(String table, int managedStatus) throws Exception {
        try (Connection con = connect(); ResultSet rs = con.createStatement().executeQuery("SELECT count(*) FROM \"" + table + "\" WHERE \"MANAGED_STATUS\" = " + managedStatus)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static String licence(int licences, String endpoints) {
        String component = "<ID><Component Name=\"Technicians\"><Property Name=\"NumberOfTechnicians\" Value=\"unlimited\"/></Component>"
                + "<Component Name=\"EndpointManagement\"><Property Name=\"NumberOfEndpoint\" Value=\"" + endpoints + "\"/></Component></ID>";
        String xml = "<License><AdventNetLicense name=\"ManageEngine RMM Central\">" + component + "</AdventNetLicense>";
        return xml + (licences == 2 ? "<AdventNetLicense name=\"AdventNet ManageEngine OpManager\"/>" : "") + "</License>";
    }

    // uploads the file through the host's upload endpoint, then asks for the upgrade with its fileID
    private static Result upgrade(String xml) {
        String multipart = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"license.xml\"\r\nContent-Type: text/xml\r\n\r\n"
                + xml + "\r\n--b--\r\n";
        Result upload = RmmTestServer.callUrl("POST", "/api/1.4/host/files", "admin", "1", multipart, "multipart/form-data; boundary=b");
        assertEquals(200, upload.status(), upload.body());
        String body = new JSONObject().put("fileID", upload.json().get("fileID")).toString();
        return RmmTestServer.callUrl("POST", "/api/1.4/rmm/license/upgrade", "admin", "1", body, "application/licenseUpgradeDetails.v1+json");
    }

    @Test
    void job25RefreshesEndpointCountsFromProducts() throws Exception {
        counts(0, 0, 0);
        JSONObject r = get("rmm/managedEndpoints");
        assertTrue(r.getBoolean("updateStatus"));
        RMMManagedEndpoints endpoints = RMMManagedEndpoints.getInstance();
        assertEquals(count("ManagedComputer", 22), endpoints.getTotalDcEndpoints(), "managed computers of the DC tables");
        assertEquals(count("ManagedDevice", 2), endpoints.getTotalMdmEndpoints(), "enrolled mobile devices");
        assertTrue(endpoints.getTotalOpmEndpoints() > 0, "OPM devices");
        assertEquals(endpoints.getTotalEndpoints().intValue(), r.getInt("managedEndpointsCount"));
        assertEquals(endpoints.getTotalOpmEndpoints().intValue(), r.getInt("managedOPMEndpointsCount"));
        assertEquals("T", r.getString("licenseType"));
        assertEquals(403, RmmTestServer.call("GET", "rmm/managedEndpoints", "technician", "1", null).status());
    }

    @Test
    void globalTaskRefreshesTheCounts() throws Exception {
        counts(0, 0, 0);
        GlobalTaskHandler.getInstance().runGlobalTasks();
        assertEquals(count("ManagedComputer", 22), RMMManagedEndpoints.getInstance().getTotalDcEndpoints());
    }

    @Test
    void job26ListsOpmEndpointsPaged() {
        Result r = RmmTestServer.call("GET", "rmm/opManager/endpoints?pageNo=1&pageSize=2", "admin", "1", null);
        assertEquals(200, r.status(), r.body());
        JSONArray page = r.array();
        assertTrue(page.length() > 0 && page.length() <= 2, r.body());
        assertTrue(page.getJSONObject(0).has("endpoint"));
    }

    @Test
    void job27DeletesASelectedComputerFromDc() throws Exception {
        sql("INSERT INTO \"Resource\" VALUES (9001, 'licence-test-pc', 'ACME', 101, 1) ON CONFLICT DO NOTHING");
        sql("INSERT INTO \"ManagedComputer\" VALUES (9001, 22, 'Windows 11') ON CONFLICT DO NOTHING");
        RMMLicenseUtil.getInstance().updateManagedEndpointsCount();
        long before = RMMManagedEndpoints.getInstance().getTotalDcEndpoints();
        assertEquals(count("ManagedComputer", 22), before);
        String body = "{\"endpoints\": [{\"endpointID\": 9001, \"endpointTypeID\": 101}]}";
        Result r = RmmTestServer.callUrl("DELETE", "/api/1.4/rmm/endpoints?isDeleteAll=false&deleteMgmtEndpoints=true", "admin", "1",
                body, "application/endpointsList.v1+json");
        assertEquals(200, r.status(), r.body());
        assertTrue(r.json().getBoolean("dcEndpointDeleteStatus"), r.body());
        assertFalse(r.json().has("opmEndpointDeleteStatus"), "monitoring endpoints not asked for");
        assertEquals(before - 1, RMMManagedEndpoints.getInstance().getTotalDcEndpoints(), "counts refreshed after the delete");
    }

    @Test
    void job28To32TrialDetailsAddOnsAndUsage() {
        JSONObject r = get("rmm/license");
        assertEquals("Trial Version", r.getString("licenseEdition"));
        assertEquals("30", r.getString("evaluationDaysLeft"));
        assertEquals("Unlimited", r.getJSONObject("users").get("purchased"));
        assertEquals(2, r.getJSONObject("users").getInt("managed"));
        assertEquals("Unlimited", r.getJSONObject("endpoints").get("purchased"));
        assertFalse(r.has("managementEndpoints"));
        JSONObject addOns = get("rmm/license/addOnDetails");
        assertTrue(addOns.getBoolean("isMultiLangEnabled"), "language pack comes with the trial");
        assertFalse(addOns.getBoolean("isSgsEnabled"), "no secure gateway add-on licensed");
        counts(1000, 1000, 1000);
        JSONObject usage = get("rmm/license/usageStatus");
        assertEquals("unlimited", usage.getString("licensedEndpointsCount"));
        assertFalse(usage.getBoolean("isEndpointsLicenseLimitReached") || usage.getBoolean("isOPMEndpointLimitExceeded"));
    }

    @Test
    void job28And31FreeEditionOnceTheTrialRanOut() throws Exception {
        installedDaysAgo(31);
        JSONObject r = get("rmm/license");
        assertEquals("Free Edition", r.getString("licenseEdition"));
        assertFalse(r.has("evaluationDaysLeft"));
        assertEquals(1, r.getJSONObject("users").getInt("purchased"));
        assertEquals(25, r.getJSONObject("endpoints").getInt("purchased"));
        assertEquals(20, r.getJSONObject("managementEndpoints").getInt("purchased"));
        assertEquals(5, r.getJSONObject("monitoringEndpoints").getInt("purchased"));
        JSONObject usage = get("rmm/license/usageStatus");
        assertEquals("F", usage.getString("licenseType"));
        assertEquals("25", usage.getString("licensedEndpointsCount"));
        assertEquals("20", usage.getString("licensedDCEndpointsCount"));
        assertEquals("5", usage.getString("licensedOPMEndpointsCount"));
    }

    @Test
    void freeEditionLimitReachedVersusExceeded() throws Exception {
        installedDaysAgo(31);
        counts(15, 5, 5); // 20 computers + 5 monitoring = exactly the free edition
        JSONObject atLimit = get("rmm/license/usageStatus");
        assertTrue(atLimit.getBoolean("isEndpointsLicenseLimitReached"));
        assertFalse(atLimit.getBoolean("isEndpointLimitExceeded"));
        assertTrue(atLimit.getBoolean("isDCEndpointsLicenseLimitReached"));
        assertFalse(atLimit.getBoolean("isDCEndpointLimitExceeded"));
        assertTrue(atLimit.getBoolean("isOPMEndpointsLicenseLimitReached"));
        counts(15, 4, 7); // 19 computers, 7 monitoring: total and OPM over, DC not even reached
        JSONObject over = get("rmm/license/usageStatus");
        assertTrue(over.getBoolean("isEndpointLimitExceeded"));
        assertFalse(over.getBoolean("isDCEndpointsLicenseLimitReached"));
        assertTrue(over.getBoolean("isOPMEndpointLimitExceeded"));
    }

    @Test
    void job30FreeEditionMigrationReportsTheShortfall() {
        counts(30, 0, 2);
        Result r = RmmTestServer.call("POST", "rmm/license/freeEditionMigration", "admin", "1", null);
        assertEquals(200, r.status(), r.body());
        assertFalse(r.json().getBoolean("conversionStatus"));
        JSONArray details = r.json().getJSONArray("countDetails");
        int shortfalls = 0;
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            if (d.has("shortfall")) {
                shortfalls++;
                assertEquals(d.getString("type").equals("endpoints") ? 7 : 10, d.getInt("shortfall"), d.toString());
            }
        }
        assertEquals(2, shortfalls, "endpoints and management endpoints are over the free edition");
        assertEquals(403, RmmTestServer.call("POST", "rmm/license/freeEditionMigration", "technician", "1", null).status());
    }

    @Test
    void job29UpgradeRefusedByTheProducts() {
        Result r = upgrade(licence(2, "unlimited"));
        assertEquals(400, r.status(), r.body());
        assertEquals("200212", r.json().getString("errorCode"));
        assertFalse(r.json().getBoolean("licenseUpgradeStatus"));
    }

    @Test
    void upgradeStopsOnAShortfallOfTheNewLicence() {
        counts(3, 0, 2);
        Result r = upgrade(licence(2, "4"));
        assertEquals(200, r.status(), r.body());
        assertFalse(r.json().getBoolean("licenseUpgradeStatus"));
        JSONObject endpoints = r.json().getJSONArray("countDetails").getJSONObject(0);
        endpoints = endpoints.getString("type").equals("endpoints") ? endpoints : r.json().getJSONArray("countDetails").getJSONObject(1);
        assertEquals(1, endpoints.getInt("shortfall"));
    }

    @Test
    void upgradeRejectsAFileWithoutBothProductLicences() {
        Result r = upgrade(licence(1, "unlimited"));
        assertEquals(400, r.status(), r.body());
        assertTrue(r.body().contains("200206"), r.body());
    }

    @Test
    void upgradeRefusedWhileMonitoringCentralIsDown() throws Exception {
        sql("UPDATE \"ADSProductDetails\" SET \"PORT\" = 1 WHERE \"PRODUCT_ID\" = 2");
        try {
            Result r = upgrade(licence(2, "unlimited"));
            assertEquals(412, r.status(), r.body());
            assertTrue(r.body().contains("Monitoring Central"), r.body());
        } finally {
            sql("UPDATE \"ADSProductDetails\" SET \"PORT\" = 8060 WHERE \"PRODUCT_ID\" = 2");
        }
    }

    @Test
    void job45FreeEditionForwardAndConfiguredStatus() throws Exception {
        RMMLicenseAPI api = RMMLicenseProvider.getInstance().getRMMLicenseAPI();
        SyMUtil.updateSyMParameter("free_edition_computer_defined", "false");
        assertTrue(api.isFreeEditionForwardRequired(), "endpoints are managed and free edition computers not defined");
        SyMUtil.updateSyMParameter("free_edition_computer_defined", "true");
        try {
            assertFalse(api.isFreeEditionForwardRequired());
        } finally {
            SyMUtil.updateSyMParameter("free_edition_computer_defined", "false");
        }
    }
}
