package com.me.rmm.server;

import static org.junit.jupiter.api.Assertions.*;

import com.me.dc.uac.api.v1.model.DCUser;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;
import com.me.rmm.server.api.v1.service.AdminSettingsService;
import com.me.rmm.server.api.v1.service.RmmCustomerService;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 10, 11, 21, 23, 24 through the started server, and the rules behind them. */
class RmmServerJobsTest {
    static final DCUser TECHNICIAN = new DCUser(2L, 2L, "technician",
            Set.of("Common_Write", "Common_Read", "SOM_Read", "PatchMgmt_Read", "Settings_Read"));

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @Test
    void adminTabComponentsWithProductAddress() {
        Result result = RmmTestServer.call("GET", "rmmAdminTabComponents", "admin", null, null);
        assertEquals(200, result.status(), result.body());
        JSONArray tabs = result.array();
        assertEquals(2, tabs.length());
        assertEquals("General Settings", tabs.getJSONObject(0).getString("displayName"));
        JSONObject monitoring = tabs.getJSONObject(1);
        assertEquals("monitoring", monitoring.getString("tabName"));
        assertEquals("http://localhost:8060", monitoring.getString("domain"));
        assertEquals("/webclient#/uems/rmm/admin/monitoring#/apiclient/ember/index.jsp#/Settings", monitoring.getString("url"));
    }

    @Test
    void technicianRoleSeesOnlyThePlainTab() {
        List<Map> tabs = new AdminSettingsService().getRmmAdminTabComponents(TECHNICIAN, "http");
        assertEquals(List.of("general"), tabs.stream().map(t -> t.get("tabName")).collect(Collectors.toList()));
    }

    @Test
    void settingsHomePageForAdmin() {
        Result result = RmmTestServer.call("GET", "settingsHomePage", "admin", null, null);
        assertEquals(200, result.status(), result.body());
        JSONArray sections = result.array();
        assertEquals(List.of("personalise", "userAdministration", "securitySettings", "remoteOffices", "mailServer"),
                pageNames(sections.getJSONObject(0)));
        JSONObject integrations = sections.getJSONObject(1);
        assertEquals("true", integrations.getString("isNew"));
        // product code negation shows natSettings, a non-matching product code hides serverSync,
        // the failing custom check (no registered licence) hides licenseRenewal
        assertEquals(List.of("helpdesk", "natSettings"), pageNames(integrations));
    }

    @Test
    void settingsRoleFiltersForTechnician() throws Exception {
        List<Map<String, Object>> sections = new AdminSettingsService().getGeneralSettingsList(TECHNICIAN);
        assertEquals(1, sections.size(), "integrations need Settings_Write or CA_Write");
        List<Map<String, String>> pages = (List<Map<String, String>>) sections.get(0).get("pages");
        // one of SOM_Admin,SOM_Read suffices; multiRoleCheck needs Settings_Read and Settings_Write
        assertEquals(List.of("personalise", "remoteOffices", "mailServer"),
                pages.stream().map(p -> p.get("name")).collect(Collectors.toList()));
    }

    @Test
    void customerSummary() {
        RmmEndpointEntity acme = new RmmEndpointEntity("Acme");
        acme.setDcEndpointsCount(4L);
        acme.setOpmEndpointsCount(2L);
        RMMManagedEndpoints.getInstance().setRmmEndpointEntities(new ArrayList<>(List.of(acme)));
        Result result = RmmTestServer.call("GET", "rmmCustomer/summary", "admin", "1", null);
        assertEquals(200, result.status(), result.body());
        JSONObject summary = result.json();
        assertEquals("Acme", summary.getString("customerName"));
        assertEquals(4, summary.getInt("managedComputers"));
        assertEquals(0, summary.getInt("mobileDevices"));
        assertEquals(2, summary.getInt("monitoringDevices"));
        assertTrue(summary.getInt("remoteOfficeCount") >= 2, "Local Office and Acme Branch");
    }

    @Test
    void unknownCustomerIsRefused() {
        DCAPIException e = assertThrows(DCAPIException.class, () -> new RmmCustomerService().getCustomerSummary(424242L));
        assertEquals("1113000", e.getErrorCode());
    }

    @Test
    void supportTabAndBuildHistory() {
        Result details = RmmTestServer.call("GET", "rmmSupportTab", "technician", null, null);
        assertEquals(200, details.status(), details.body());
        assertEquals("102316", details.json().getString("buildNumber"));
        assertEquals("RMMCentral", details.json().getString("productCode"));
        Result history = RmmTestServer.call("GET", "rmmSupportTab/buildHistory", "technician", null, null);
        assertEquals(200, history.status(), history.body());
        assertEquals("102316", history.array().getJSONObject(0).getString("buildNumber"));
    }

    @Test
    void rmmRolesOfTheSignedInUser() {
        assertEquals("RMM Administrator", RmmTestServer.call("GET", "getRmmRoles", "admin", null, null)
                .array().getJSONObject(0).getString("rmmRoleName"));
        JSONObject role = RmmTestServer.call("GET", "getRmmRoles", "technician", null, null).array().getJSONObject(0);
        assertEquals(2L, role.getLong("rmmRoleID"));
        assertEquals("Technician", role.getString("umRoleName"));
    }

    private static List<String> pageNames(JSONObject section) {
        JSONArray pages = section.getJSONArray("pages");
        return pages.toList().stream().map(p -> (String) ((Map) p).get("name")).collect(Collectors.toList());
    }
}
