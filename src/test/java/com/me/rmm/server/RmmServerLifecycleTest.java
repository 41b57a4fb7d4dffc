package com.me.rmm.server;

import static org.junit.jupiter.api.Assertions.*;

import com.me.devicemanagement.onpremise.start.DCStarter;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.util.RMMService;
import com.me.rmm.util.RmmConstants;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 35 and 36 through the host's stop and start, and the build compatibility check. */
class RmmServerLifecycleTest {

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @Test
    void hostStopAndStartRunTheRmmServices() throws Exception {
        RmmUtil.saveOrUpdateRmmParam("RMM_FRESH_START", "true");
        RmmEndpointEntity acme = new RmmEndpointEntity("Acme");
        acme.setDcEndpointsCount(7L);
        acme.setMdmEndpointsCount(5L);
        acme.setOpmEndpointsCount(3L);
        RMMManagedEndpoints.getInstance().setRmmEndpointEntities(new ArrayList<>(List.of(acme)));

        DCStarter.stopHost();
        assertEquals(RmmConstants.serviceStatus.STOPPED, SingleStartUpExtn.getServiceStatus());
        assertEquals("7,5,3", savedCounts());

        RMMManagedEndpoints.getInstance().setRmmEndpointEntities(new ArrayList<>());
        DCStarter.startHost();
        assertEquals(RmmConstants.serviceStatus.RUNNING, SingleStartUpExtn.getServiceStatus());
        assertEquals("false", RmmUtil.getValueFromRmmParam("RMM_FRESH_START"));
        RmmEndpointEntity loaded = RMMManagedEndpoints.getInstance().getRmmEndpointEntities().stream()
                .filter(e -> e.getCustomerName().equals("Acme")).findFirst().orElseThrow();
        assertEquals(7L, loaded.getDcEndpointsCount());
        assertEquals(3L, loaded.getOpmEndpointsCount());
    }

    @Test
    void olderMonitoringBuildWritesTheTroubleshooterPage() throws Exception {
        Path monitoringConf = Path.of(RmmConstants.MONITORING_INSTALLATION_FOLDER, "conf", "RMM", "rmm-product.conf");
        String monitoringProps = Files.readString(monitoringConf);
        File page = new File(WebServerUtil.getServerHomeCanonicalPath(), WebServerUtil.MAINTENANCE_MODE_FILE);
        page.delete();
        Files.writeString(monitoringConf, "rmm_fw_buildnumber=1000\n");
        try {
            new RMMService().start();
        } finally {
            Files.writeString(monitoringConf, monitoringProps);
        }
        assertTrue(Files.readString(page.toPath()).contains("Monitoring server build is not compatible"));
        page.delete();
    }

    private static String savedCounts() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rmmcentral", "dcuser", "dcuser");
             ResultSet rs = c.createStatement().executeQuery("SELECT \"MANAGED_COMPUTERS\", \"MANAGED_MOBILE_DEVICES\","
                     + " \"MANAGED_OPM_DEVICES\" FROM \"RmmManagedEndpoints\" WHERE \"CUSTOMER_ID\" = 1")) {
            return rs.next() ? rs.getLong(1) + "," + rs.getLong(2) + "," + rs.getLong(3) : null;
        }
    }
}
