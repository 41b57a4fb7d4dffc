package com.me.rmm.license;

import static com.me.rmm.test.RmmTestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.task.GlobalTaskHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.license.LicenseHandler;
import com.me.rmm.license.api.v1.service.EndpointsService;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The endpoint and licence REST calls, the licence API the host uses, and the licence rules: trial vs free edition, limits, shortfall, upgrade refusals. */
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

    @AfterEach
    void restoreRows() {
        RmmTestServer.restoreData();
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

    private static long count(String table, int managedStatus) {
        return Long.parseLong(sql("SELECT count(*) FROM \"" + table + "\" WHERE \"MANAGED_STATUS\" = " + managedStatus));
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
    void refreshesEndpointCountsFromProducts() throws Exception {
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
    void listsOpmEndpointsPagedFilteredSorted() {
        Result r = RmmTestServer.call("GET", "rmm/opManager/endpoints?pageNo=1&pageSize=1&customerID=301&endpointTypeID=301"
                + "&endpointDisplayName=switch&sortOrder=desc", "admin", "1", null);
        assertEquals(200, r.status(), r.body());
        JSONArray page = r.array();
        assertEquals(1, page.length(), r.body());
        assertEquals("acme-core-switch", page.getJSONObject(0).getString("endpointDisplayName"), "before acme-branch-switch");
        assertEquals("10.1.0.2", page.getJSONObject(0).getString("endpoint"));
    }

    private static Result delete(String query, String endpoints) {
        return RmmTestServer.callUrl("DELETE", "/api/1.4/rmm/endpoints?" + query, "admin", "1",
                "{\"endpoints\": [" + endpoints + "]}", "application/endpointsList.v1+json");
    }

    @Test
    void deletesSelectedAllAndInverseEndpoints() throws Exception {
        sql("INSERT INTO \"Resource\" VALUES (9001, 'licence-test-pc', 'ACME', 101, 1), (9002, 'licence-test-phone', NULL, 201, 1)");
        sql("INSERT INTO \"ManagedComputer\" VALUES (9001, 22, 'Windows 11')");
        sql("INSERT INTO \"ManagedDevice\" VALUES (9002, 2, 1)");
        RMMLicenseUtil.getInstance().updateManagedEndpointsCount();
        long before = RMMManagedEndpoints.getInstance().getTotalDcEndpoints();
        assertEquals(count("ManagedComputer", 22), before);
        // selected management endpoints only: the computer goes, the mobile device and OPM are not asked
        Result r = delete("isDeleteAll=false&deleteMgmtEndpoints=true", "{\"endpointID\": 9001, \"endpointTypeID\": 101}");
        assertEquals(200, r.status(), r.body());
        assertTrue(r.json().getBoolean("dcEndpointDeleteStatus"), r.body());
        assertFalse(r.json().has("opmEndpointDeleteStatus"), "monitoring endpoints not asked for");
        assertEquals(before - 1, RMMManagedEndpoints.getInstance().getTotalDcEndpoints(), "counts refreshed after the delete");
        assertEquals("1", sql("SELECT count(*) FROM \"ManagedDevice\" WHERE \"RESOURCE_ID\" = 9002"));
        // all: each endpoint goes to its product (a monitoring device OPM does not know is no failure)
        r = delete("isDeleteAll=true", "{\"endpointID\": 9002, \"endpointTypeID\": 201}, {\"endpointID\": \"no-such-device\", \"endpointTypeID\": 301}");
        assertEquals(Map.of("dcEndpointDeleteStatus", true, "mdmEndpointDeleteStatus", true, "opmEndpointDeleteStatus", true), r.json().toMap(), r.body());
        assertEquals("0", sql("SELECT count(*) FROM \"ManagedDevice\" WHERE \"RESOURCE_ID\" = 9002"));
        // inverse: every management endpoint but the given ones goes
        r = delete("inverseDelete=true&isDeleteAll=false&deleteMgmtEndpoints=true",
                "{\"endpointID\": 101, \"endpointTypeID\": 101}, {\"endpointID\": 301, \"endpointTypeID\": 201}");
        assertEquals(200, r.status(), r.body());
        assertEquals("101", sql("SELECT string_agg(\"RESOURCE_ID\"::text, ',') FROM \"ManagedComputer\""));
        assertEquals("301", sql("SELECT string_agg(\"RESOURCE_ID\"::text, ',') FROM \"ManagedDevice\""));
        assertEquals(1L, RMMManagedEndpoints.getInstance().getTotalDcEndpoints());
        // inverse of nothing: every management endpoint goes
        r = delete("inverseDelete=true&isDeleteAll=false&deleteMgmtEndpoints=true", "");
        assertEquals(Map.of("dcEndpointDeleteStatus", true, "mdmEndpointDeleteStatus", true), r.json().toMap(), r.body());
        assertEquals("0", sql("SELECT count(*) FROM \"ManagedComputer\""));
        assertEquals("0", sql("SELECT count(*) FROM \"ManagedDevice\""));
    }

    @Test
    void trialDetailsAddOnsAndUsage() {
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
    void freeEditionOnceTheTrialRanOut() throws Exception {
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
    void freeEditionMigrationReportsTheShortfall() {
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
    void upgradeRefusedByTheProducts() {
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
        Result r = upgrade(licence(2, "unlimited"));
        assertEquals(412, r.status(), r.body());
        assertTrue(r.body().contains("Monitoring Central"), r.body());
    }

    @Test
    void productCountChangesAddOrRemoveCustomerEndpoints() throws Exception {
        counts(3, 1, 2);
        EndpointsService service = new EndpointsService();
        Map added = service.updateEndpointsCount(Map.of("managedStatus", 1, "productTag", "DC", "endpointType", 101,
                "countDetails", List.of(Map.of("customerName", "Acme", "count", 2))));
        assertEquals(true, added.get("updateStatus"));
        service.updateEndpointsCount(Map.of("managedStatus", 0, "productTag", "DC", "endpointType", 201,
                "countDetails", List.of(Map.of("customerName", "Acme", "count", 4))));
        service.updateEndpointsCount(Map.of("managedStatus", 0, "productTag", "OpManager",
                "countDetails", List.of(Map.of("customerName", "Acme", "count", 1))));
        RMMManagedEndpoints endpoints = RMMManagedEndpoints.getInstance();
        assertEquals(5L, endpoints.getTotalDcEndpoints());
        assertEquals(0L, endpoints.getTotalMdmEndpoints(), "never below none");
        assertEquals(1L, endpoints.getTotalOpmEndpoints());
    }

    @Test
    void componentLicenceDetailsWithRunningStatus() throws Exception {
        Map<String, Map> components = LicenseHandler.getLicenseComponentDetails();
        assertEquals(true, components.get("ManageEngine RMM Central").get("RUNNING_STATUS"));
        Map opm = components.get("AdventNet ManageEngine OpManager");
        assertEquals(List.of(true, true, "Professional"), List.of(opm.get("RUNNING_STATUS"), opm.get("IS_INTEGRATED"), opm.get("edition")));
        sql("UPDATE \"ADSProductDetails\" SET \"PORT\" = 1 WHERE \"PRODUCT_ID\" = 2");
        opm = (Map) LicenseHandler.getLicenseComponentDetails().get("AdventNet ManageEngine OpManager");
        assertEquals(false, opm.get("RUNNING_STATUS"));
        assertFalse(opm.containsKey("edition"));
    }

    @Test
    void freeEditionConfiguredStatusAndForwardCheck() throws Exception {
        SyMUtil.updateSyMParameter("free_edition_computer_defined", "false");
        assertEquals(Map.of("freeLicenseNotConfigured", false, "freeEditionForwardRequired", true), get("host/license/freeEdition").toMap(),
                "trial; endpoints are managed and the free edition computers not defined");
        installedDaysAgo(31);
        assertEquals(Map.of("freeLicenseNotConfigured", true, "freeEditionForwardRequired", true), get("host/license/freeEdition").toMap());
        SyMUtil.updateSyMParameter("free_edition_computer_defined", "true");
        assertEquals(Map.of("freeLicenseNotConfigured", false, "freeEditionForwardRequired", false), get("host/license/freeEdition").toMap());
    }
}
