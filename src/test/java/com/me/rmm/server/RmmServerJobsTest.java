package com.me.rmm.server;

import static org.junit.jupiter.api.Assertions.*;

import com.me.dc.uac.api.v1.model.DCUser;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.rmm.server.api.v1.service.AdminSettingsService;
import com.me.rmm.server.api.v1.service.RmmCustomerService;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's own REST calls through the started server, and the rules behind them. */
class RmmServerJobsTest {
    // the technician may not call the admin and settings pages; their role rules are checked on the service
    static final DCUser TECHNICIAN = new DCUser(2L, 2L, "technician",
            Set.of("Common_Write", "Common_Read", "SOM_Read", "PatchMgmt_Read", "Settings_Read"));

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @AfterEach
    void restore() {
        RmmTestServer.restoreData();
    }

    private static Result get(String path, String user, String customer) {
        Result result = RmmTestServer.call("GET", path, user, customer, null);
        assertEquals(200, result.status(), result.body());
        return result;
    }

    @Test
    void maintainSession() {
        assertEquals("Success", get("maintainRmmSession", "technician", null).body());
    }

    @Test
    void gettingStartedCardReadAndClosedPerUser() {
        String status = "rmmGettingStarted/status/RMM_GETTING_STARTED_CLOSE";
        assertFalse(get(status, "admin", null).json().getBoolean("isGettingStartedClosed"));
        assertEquals(200, close("{\"gettingStartedParam\":\"RMM_GETTING_STARTED_CLOSE\",\"isClosed\":\"true\"}").status());
        assertTrue(get(status, "admin", null).json().getBoolean("isGettingStartedClosed"));
        assertFalse(get(status, "technician", null).json().getBoolean("isGettingStartedClosed"));

        assertEquals(304, close("{\"gettingStartedParam\":\"RMM_OTHER_CARD\",\"isClosed\":\"true\"}").status());
        assertNull(RmmTestServer.sql("SELECT \"PARAM_VALUE\" FROM \"UserParams\" WHERE \"PARAM_NAME\" = 'RMM_OTHER_CARD'"));
        Result missing = close("{\"gettingStartedParam\":\"RMM_GETTING_STARTED_CLOSE\"}");
        assertEquals(400, missing.status());
        assertEquals("Missing parameter(s): isClosed", missing.json().getString("error_description"));
        assertEquals("Missing parameter(s): gettingStartedParam,isClosed", close("{}").json().getString("error_description"));
    }

    private static Result close(String body) {
        return RmmTestServer.callUrl("PUT", "/api/1.4/rmmGettingStarted/status", "admin", null, body, "application/gettingStartedInfo.v1+json");
    }

    @Test
    void adminTabsByRoleWithProductAddress() {
        JSONArray tabs = get("rmmAdminTabComponents", "admin", null).array();
        assertEquals(2, tabs.length());
        assertEquals("General Settings", tabs.getJSONObject(0).getString("displayName"));
        JSONObject monitoring = tabs.getJSONObject(1);
        assertEquals("monitoring", monitoring.getString("tabName"));
        assertEquals("http://localhost:8060", monitoring.getString("domain"));
        assertEquals("/webclient#/uems/rmm/admin/monitoring#/apiclient/ember/index.jsp#/Settings", monitoring.getString("url"));
        List<Map> technicianTabs = new AdminSettingsService().getRmmAdminTabComponents(TECHNICIAN, "http");
        assertEquals(List.of("general"), technicianTabs.stream().map(t -> t.get("tabName")).collect(Collectors.toList()));
        // served over https, but the product's answer has no https port: the tab keeps the product's http address
        RmmTestServer.breakApi(2, "GET_WEB_SERVER_PORT");
        Map overHttps = (Map) new AdminSettingsService().getRmmAdminTabComponents(new DCUser(1L, 1L, "admin", Set.of()), "https").get(1);
        assertEquals("http://localhost:8060", overHttps.get("domain"));
    }

    @Test
    void settingsPagesFilteredByRoleProductLicenceAndCustomCheck() throws Exception {
        JSONArray sections = get("settingsHomePage", "admin", null).array();
        assertEquals(List.of("personalise", "userAdministration", "securitySettings", "remoteOffices", "mailServer"),
                pageNames(sections.getJSONObject(0)));
        JSONObject integrations = sections.getJSONObject(1);
        assertEquals("true", integrations.getString("isNew"));
        // product code negation shows natSettings, a non-matching product code hides serverSync,
        // the failing custom check (no registered licence) hides licenseRenewal
        assertEquals(List.of("helpdesk", "natSettings"), pageNames(integrations));

        List<Map<String, Object>> technician = new AdminSettingsService().getGeneralSettingsList(TECHNICIAN);
        assertEquals(1, technician.size(), "integrations need Settings_Write or CA_Write");
        List<Map<String, String>> pages = (List<Map<String, String>>) technician.get(0).get("pages");
        // one of SOM_Admin,SOM_Read suffices; multiRoleCheck needs Settings_Read and Settings_Write
        assertEquals(List.of("personalise", "remoteOffices", "mailServer"),
                pages.stream().map(p -> p.get("name")).collect(Collectors.toList()));
    }

    private static List<String> pageNames(JSONObject section) {
        JSONArray pages = section.getJSONArray("pages");
        return pages.toList().stream().map(p -> (String) ((Map) p).get("name")).collect(Collectors.toList());
    }

    @Test
    void remoteOfficeSummaryJoinsPolicyDistributionServerAndComputers() {
        JSONObject branch = get("som/remote-offices/summary?remoteOfficeID=2", "admin", "1").json();
        assertEquals("Acme", branch.getString("customerName"));
        assertEquals("Acme Branch", branch.getString("remoteOfficeName"));
        assertEquals(1L, branch.getLong("replicationPolicyID"));
        assertEquals(102L, branch.getLong("disResourceID"));
        assertEquals(2, branch.getInt("computerDevices"), "acme-srv1 and acme-lnx1 are managed members");
        JSONObject withoutMasterAgent = get("som/remote-offices/summary?remoteOfficeID=4", "admin", "2").json();
        assertEquals("Globex Branch", withoutMasterAgent.getString("remoteOfficeName"));
        assertTrue(withoutMasterAgent.isNull("disResourceID") && withoutMasterAgent.has("disResourceID"));
        JSONObject otherCustomers = get("som/remote-offices/summary?remoteOfficeID=4", "admin", "1").json();
        assertEquals("Acme", otherCustomers.getString("customerName"));
        assertFalse(otherCustomers.has("remoteOfficeID"));
    }

    @Test
    void remoteOfficeNameLookupIgnoresCaseAndSpaces() {
        String path = "som/remote-offices/isRemoteOfficeNameAvailable?remoteOfficeName=";
        assertTrue(get(path + "%20%20acme%20BRANCH%20", "technician", null).json().getBoolean("isRONameAvailable"));
        assertFalse(get(path + "Nowhere", "technician", null).json().getBoolean("isRONameAvailable"));
    }

    @Test
    void probeInstallerLink() {
        assertEquals("http://localhost:8060/client/probe/RMMCentral_Probe_64bit.exe",
                get("som/remote-offices/getProbeExeDownloadInfo", "admin", null).json().getString("downloadLink"));
    }

    @Test
    void customerSummaryFromProductCounts() {
        get("rmm/managedEndpoints", "admin", "1");
        JSONObject summary = get("rmmCustomer/summary", "admin", "1").json();
        assertEquals("Acme", summary.getString("customerName"));
        assertEquals(3, summary.getInt("managedComputers"), "acme-pc1, acme-srv1, acme-lnx1 (acme-old is not managed)");
        assertEquals(2, summary.getInt("mobileDevices"), "acme-iphone and acme-android are enrolled");
        assertEquals(5, summary.getInt("monitoringDevices"), "Acme's devices in the OPM data");
        assertEquals(2, summary.getInt("remoteOfficeCount"));
        DCAPIException e = assertThrows(DCAPIException.class, () -> new RmmCustomerService().getCustomerSummary(424242L));
        assertEquals("1113000", e.getErrorCode());
    }

    @Test
    void supportTabAndBuildHistory() {
        JSONObject details = get("rmmSupportTab", "technician", null).json();
        assertEquals("102316", details.getString("buildNumber"));
        assertEquals("RMMCentral", details.getString("productCode"));
        JSONArray history = get("rmmSupportTab/buildHistory", "technician", null).array();
        assertEquals("102316", history.getJSONObject(0).getString("buildNumber"));
    }

    @Test
    void rmmRolesOfTheSignedInUser() {
        assertEquals("RMM Administrator", get("getRmmRoles", "admin", null).array().getJSONObject(0).getString("rmmRoleName"));
        JSONObject role = get("getRmmRoles", "technician", null).array().getJSONObject(0);
        assertEquals(2L, role.getLong("rmmRoleID"));
        assertEquals("Technician", role.getString("umRoleName"));
    }
}
