package com.me.rmm.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.util.RmmUtil;
import com.me.rmm.util.settings.RMMSettingsUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The project's data access rules against the seed rows of the host tables in PostgreSQL. */
class RmmDataAccessTest {

    @BeforeAll
    static void start() { RmmTestServer.start(); }

    private static void sql(String... statements) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    private static String value(String query) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void customersWithoutDefaultRemoteOfficeAreThoseOfTheUserLackingOne() throws Exception {
        RemoteOfficeDao dao = new RemoteOfficeDao();
        assertEquals(List.of(), dao.getCustomersWithoutDefaultRO(1L)); // both seed customers have one
        try {
            sql("INSERT INTO \"CustomerInfo\" (\"CUSTOMER_ID\", \"CUSTOMER_NAME\") VALUES (90, 'Initech')",
                "INSERT INTO \"LoginUserCustomerMapping\" (\"DC_USER_ID\", \"CUSTOMER_ID\") VALUES (1, 90)");
            assertEquals(List.of(Map.of("CUSTOMER_ID", 90L, "CUSTOMER_NAME", "Initech")), dao.getCustomersWithoutDefaultRO(1L));
            assertEquals(List.of(), dao.getCustomersWithoutDefaultRO(2L)); // technician is not mapped to it
        } finally {
            sql("DELETE FROM \"LoginUserCustomerMapping\" WHERE \"CUSTOMER_ID\" = 90", "DELETE FROM \"CustomerInfo\" WHERE \"CUSTOMER_ID\" = 90");
        }
    }

    @Test
    void managedRemoteOfficesNeedARunningDistributionServer() throws Exception {
        assertTrue(new RemoteOfficeDao().isManagedRemoteOffices()); // Acme Branch: master agent, DS status 22
        try {
            sql("UPDATE \"DisServerDetails\" SET \"DS_STATUS\" = 21 WHERE \"BRANCH_OFFICE_ID\" = 2");
            assertFalse(new RemoteOfficeDao().isManagedRemoteOffices());
        } finally {
            sql("UPDATE \"DisServerDetails\" SET \"DS_STATUS\" = 22 WHERE \"BRANCH_OFFICE_ID\" = 2");
        }
    }

    @Test
    void remoteOfficeNameLookupIgnoresCaseAndSpaces() throws Exception {
        RemoteOfficeService service = new RemoteOfficeService();
        assertEquals(Map.of("isRONameAvailable", true), service.isRemoteOfficeNameAvailable("  acme BRANCH "));
        assertEquals(Map.of("isRONameAvailable", false), service.isRemoteOfficeNameAvailable("Nowhere"));
    }

    @Test
    void remoteOfficeSummaryJoinsPolicyAndDistributionServer() throws Exception {
        Map summary = new RemoteOfficeService().getRemoteOfficeSummary(2L, 1L);
        assertEquals("Acme", summary.get("customerName"));
        assertEquals("Acme Branch", summary.get("remoteOfficeName"));
        assertEquals(1L, summary.get("replicationPolicyID"));
        assertEquals(102L, summary.get("disResourceID"));
        Map withoutMasterAgent = new RemoteOfficeService().getRemoteOfficeSummary(4L, 2L);
        assertEquals("Globex Branch", withoutMasterAgent.get("remoteOfficeName"));
        assertTrue(withoutMasterAgent.containsKey("disResourceID"));
        assertNull(withoutMasterAgent.get("disResourceID"));
        assertNull(new RemoteOfficeService().getRemoteOfficeSummary(2L, 2L).get("remoteOfficeID")); // office of another customer
    }

    @Test
    void rmmParamsAreSavedUpdatedAndReadOnlyWhenActive() throws Exception {
        try {
            RmmUtil.saveOrUpdateRmmParam("PERSIST_TEST", Boolean.TRUE);
            assertEquals("true", RmmUtil.getValueFromRmmParam("PERSIST_TEST"));
            RmmUtil.saveOrUpdateRmmParam("PERSIST_TEST", "second");
            assertEquals("second", RmmUtil.getValueFromRmmParam("PERSIST_TEST"));
            RmmUtil.saveOrUpdateRmmParam("PERSIST_TEST", "third", false);
            assertNull(RmmUtil.getValueFromRmmParam("PERSIST_TEST"));
            assertEquals("D", value("SELECT \"ACTIVE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'PERSIST_TEST'"));
        } finally {
            sql("DELETE FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'PERSIST_TEST'");
        }
    }

    @Test
    void settingsAreStoredAsJson() throws Exception {
        try {
            assertEquals(Map.of(), RMMSettingsUtil.getSettingsAsMap("PERSIST_TEST"));
            RMMSettingsUtil.addOrUpdateSettings("PERSIST_TEST", Map.of("enabled", true));
            RMMSettingsUtil.addOrUpdateSettings("PERSIST_TEST", Map.of("enabled", false, "port", 8443));
            assertEquals(Map.of("enabled", false, "port", 8443), RMMSettingsUtil.getSettingsAsMap("PERSIST_TEST"));
        } finally {
            sql("DELETE FROM \"RmmSettings\" WHERE \"SETTING_NAME\" = 'PERSIST_TEST'");
        }
    }

    @Test
    void licenseLimitFlagIsClearedForEveryUserWhenWithinLimit() throws Exception {
        try {
            sql("INSERT INTO \"UserParams\" VALUES (1, 'RMM_LICENSE_LIMIT_EXCEEDED', 'true'), (2, 'RMM_LICENSE_LIMIT_EXCEEDED', 'true') ON CONFLICT (\"USER_ID\", \"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\" = 'true'");
            RMMLicenseUtil.getInstance().setLicenseLimitExceededParam();
            assertEquals("0", value("SELECT count(*) FROM \"UserParams\" WHERE \"PARAM_NAME\" = 'RMM_LICENSE_LIMIT_EXCEEDED' AND \"PARAM_VALUE\" <> 'false'"));
        } finally {
            sql("DELETE FROM \"UserParams\" WHERE \"PARAM_NAME\" = 'RMM_LICENSE_LIMIT_EXCEEDED'");
        }
    }
}
