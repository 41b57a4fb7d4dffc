package com.me.rmm.persistence;

import static com.me.rmm.test.RmmTestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.util.RmmUtil;
import com.me.rmm.util.settings.RMMSettingsUtil;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The project's data access rules against the seed rows of the host tables in PostgreSQL (the remote office REST calls: RmmServerJobsTest). */
class RmmDataAccessTest {

    @BeforeAll
    static void start() { RmmTestServer.start(); }

    @AfterEach
    void restore() { RmmTestServer.restoreData(); }

    @Test
    void defaultRemoteOfficeIsCreatedForTheUsersCustomersLackingOne() throws Exception {
        RemoteOfficeDao dao = new RemoteOfficeDao();
        assertEquals(List.of(), dao.getCustomersWithoutDefaultRO(1L)); // both seed customers have one
        sql("INSERT INTO \"CustomerInfo\" (\"CUSTOMER_ID\", \"CUSTOMER_NAME\") VALUES (90, 'Initech')");
        sql("INSERT INTO \"LoginUserCustomerMapping\" (\"DC_USER_ID\", \"CUSTOMER_ID\") VALUES (1, 90)");
        assertEquals(List.of(Map.of("CUSTOMER_ID", 90L, "CUSTOMER_NAME", "Initech")), dao.getCustomersWithoutDefaultRO(1L));
        assertEquals(List.of(), dao.getCustomersWithoutDefaultRO(2L)); // technician is not mapped to it

        ApiFactoryProvider.setCurrentUser(DMUserHandler.getDCUser("admin", "admin"));
        try {
            RmmUtil.checkAndCreateDefaultRO();
        } finally {
            ApiFactoryProvider.setCurrentUser(null);
        }
        assertEquals("Local Office", sql("SELECT b.\"BRANCH_OFFICE_NAME\" FROM \"DefaultBranchOffice\" d JOIN \"BranchOfficeDetails\" b"
                + " ON b.\"BRANCH_OFFICE_ID\" = d.\"BRANCH_OFFICE_ID\" WHERE d.\"CUSTOMER_ID\" = 90"));
        assertEquals(List.of(), dao.getCustomersWithoutDefaultRO(1L));
        assertEquals("false", RmmUtil.getValueFromRmmParam("CREATE_DEFAULT_RO"), "done once an administrator ran it");
        assertTrue(dao.isMoreThanOneROForCustomer(officeNamed("Local Office")), "every customer has its own");
        assertFalse(dao.isMoreThanOneROForCustomer(officeNamed("Acme Branch")));
    }

    private static Criteria officeNamed(String name) {
        return new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), name, 0);
    }

    @Test
    void managedRemoteOfficesNeedARunningDistributionServer() throws Exception {
        assertTrue(new RemoteOfficeDao().isManagedRemoteOffices()); // Acme Branch: master agent, DS status 22
        sql("UPDATE \"DisServerDetails\" SET \"DS_STATUS\" = 21 WHERE \"BRANCH_OFFICE_ID\" = 2");
        assertFalse(new RemoteOfficeDao().isManagedRemoteOffices());
    }

    @Test
    void rmmParamsAreSavedUpdatedAndReadOnlyWhenActive() throws Exception {
        RmmUtil.saveOrUpdateRmmParam("PERSIST_TEST", Boolean.TRUE);
        assertEquals("true", RmmUtil.getValueFromRmmParam("PERSIST_TEST"));
        RmmUtil.saveOrUpdateRmmParam("PERSIST_TEST", "second");
        assertEquals("second", RmmUtil.getValueFromRmmParam("PERSIST_TEST"));
        RmmUtil.saveOrUpdateRmmParam("PERSIST_TEST", "third", false);
        assertNull(RmmUtil.getValueFromRmmParam("PERSIST_TEST"));
        assertEquals("D", sql("SELECT \"ACTIVE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'PERSIST_TEST'"));
    }

    @Test
    void settingsAreStoredAsJson() throws Exception {
        assertEquals(Map.of(), RMMSettingsUtil.getSettingsAsMap("PERSIST_TEST"));
        RMMSettingsUtil.addOrUpdateSettings("PERSIST_TEST", Map.of("enabled", true));
        RMMSettingsUtil.addOrUpdateSettings("PERSIST_TEST", Map.of("enabled", false, "port", 8443));
        assertEquals(Map.of("enabled", false, "port", 8443), RMMSettingsUtil.getSettingsAsMap("PERSIST_TEST"));
    }

    @Test
    void licenseLimitFlagIsClearedForEveryUserWhenWithinLimit() throws Exception {
        sql("INSERT INTO \"UserParams\" VALUES (1, 'RMM_LICENSE_LIMIT_EXCEEDED', 'true'), (2, 'RMM_LICENSE_LIMIT_EXCEEDED', 'true')"
                + " ON CONFLICT (\"USER_ID\", \"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\" = 'true'");
        RMMLicenseUtil.getInstance().setLicenseLimitExceededParam();
        assertEquals("0", sql("SELECT count(*) FROM \"UserParams\" WHERE \"PARAM_NAME\" = 'RMM_LICENSE_LIMIT_EXCEEDED' AND \"PARAM_VALUE\" <> 'false'"));
    }
}
