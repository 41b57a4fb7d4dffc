package com.me.rmm.server;

import static com.me.rmm.test.RmmTestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.me.devicemanagement.onpremise.start.DCStarter;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;
import com.me.rmm.test.RmmTestServer;
import com.me.rmm.util.RMMService;
import com.me.rmm.util.RmmConstants;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The RMM start service and RMM service through the host's stop and start, and the build compatibility check both ways. */
class RmmServerLifecycleTest {

    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @AfterEach
    void restore() throws Exception {
        RmmTestServer.restoreData();
        RMMLicenseUtil.getInstance().updateManagedEndpointsCount();
    }

    static boolean answers(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void hostStopAndStartRunTheRmmServices() throws Exception {
        sql("UPDATE \"RmmParams\" SET \"PARAM_VALUE\" = 'true' WHERE \"PARAM_NAME\" IN ('RMM_FRESH_START', 'FIRST_START_AFTER_UPGRADE')");
        sql("UPDATE \"AaaUserProfile\" SET \"TIMEZONE\" = NULL, \"LANGUAGE_CODE\" = NULL");
        sql("REVOKE SELECT ON \"CustomerInfo\" FROM medc");
        sql("REVOKE SELECT ON ALL TABLES IN SCHEMA public FROM public");
        sql("ALTER DEFAULT PRIVILEGES IN SCHEMA public REVOKE SELECT ON TABLES FROM public");
        sql("DELETE FROM \"RmmServerBuildHistory\"");
        sql("DELETE FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'CREATE_DEFAULT_RO'");
        RmmEndpointEntity acme = new RmmEndpointEntity("Acme");
        acme.setDcEndpointsCount(7L);
        acme.setMdmEndpointsCount(5L);
        acme.setOpmEndpointsCount(3L);
        RMMManagedEndpoints.getInstance().setRmmEndpointEntities(new ArrayList<>(List.of(acme)));

        DCStarter.stopHost();
        assertEquals(RmmConstants.serviceStatus.STOPPED, SingleStartUpExtn.getServiceStatus());
        assertFalse(answers(8060), "monitoring product stopped");
        assertFalse(answers(8020));
        assertEquals("7,5,3", sql("SELECT concat_ws(',', \"MANAGED_COMPUTERS\", \"MANAGED_MOBILE_DEVICES\", \"MANAGED_OPM_DEVICES\")"
                + " FROM \"RmmManagedEndpoints\" WHERE \"CUSTOMER_ID\" = 1"), "counts saved at stop");

        RMMManagedEndpoints.getInstance().setRmmEndpointEntities(new ArrayList<>());
        Path opmData = Path.of(RmmConstants.MONITORING_INSTALLATION_FOLDER, "conf", "opm-data.json");
        JSONObject opm = new JSONObject(Files.readString(opmData));
        opm.getJSONObject("natSettings").put("natport", 8999);
        Files.writeString(opmData, opm.toString());
        DCStarter.startHost();
        // a restart keeps what the jobs changed: no seed row comes back, Monitoring Central keeps its data
        assertNull(sql("SELECT 1 FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'CREATE_DEFAULT_RO'"));
        assertEquals(8999, new JSONObject(Files.readString(opmData)).getJSONObject("natSettings").getInt("natport"));
        assertEquals(RmmConstants.serviceStatus.RUNNING, SingleStartUpExtn.getServiceStatus());
        assertTrue(answers(8060), "monitoring product started");
        RmmEndpointEntity loaded = RMMManagedEndpoints.getInstance().getRmmEndpointEntities().stream()
                .filter(e -> e.getCustomerName().equals("Acme")).findFirst().orElseThrow();
        assertEquals(7L, loaded.getDcEndpointsCount(), "counts loaded at start");
        assertEquals(3L, loaded.getOpmEndpointsCount());
        // fresh start: admin profiles get the server's time zone and locale, then the flag is cleared
        assertEquals("false", sql("SELECT \"PARAM_VALUE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'RMM_FRESH_START'"));
        assertEquals(TimeZone.getDefault().getID(), sql("SELECT \"TIMEZONE\" FROM \"AaaUserProfile\" WHERE \"USER_ID\" = 1"));
        assertNotNull(sql("SELECT \"LANGUAGE_CODE\" FROM \"AaaUserProfile\" WHERE \"USER_ID\" = 1"));
        // first start after an upgrade grants the read-only user, then the flag is cleared
        assertEquals("false", sql("SELECT \"PARAM_VALUE\" FROM \"RmmParams\" WHERE \"PARAM_NAME\" = 'FIRST_START_AFTER_UPGRADE'"));
        assertEquals("t", sql("SELECT has_table_privilege('medc', '\"CustomerInfo\"', 'SELECT')"));
        assertEquals("f", sql("SELECT has_table_privilege('public', '\"DBCredentialsAudit\"', 'SELECT')"), "only the read-only user");
        assertEquals("102316", sql("SELECT max(\"BUILD_NUMBER\") FROM \"RmmServerBuildHistory\""), "running build recorded");
    }

    @Test
    void buildMismatchEitherWayWritesTheTroubleshooterPage() throws Exception {
        Path monitoringConf = Path.of(RmmConstants.MONITORING_INSTALLATION_FOLDER, "conf", "RMM", "rmm-product.conf");
        String monitoringProps = Files.readString(monitoringConf);
        File page = new File(WebServerUtil.getServerHomeCanonicalPath(), WebServerUtil.MAINTENANCE_MODE_FILE);
        try {
            page.delete();
            assertEquals(404, RmmTestServer.callUrl("GET", "/", null, null, null, null).status());
            Files.writeString(monitoringConf, "rmm_fw_buildnumber=1000\n");
            new RMMService().start();
            assertTrue(Files.readString(page.toPath()).contains("Monitoring server build is not compatible"));
            RmmTestServer.Result shown = RmmTestServer.callUrl("GET", "/", null, null, null, null);
            assertEquals(200, shown.status());
            assertTrue(shown.body().contains("Monitoring server build is not compatible"), "the page the troubleshooter opens");
            page.delete();
            Files.writeString(monitoringConf, "rmm_fw_buildnumber=999999\n");
            new RMMService().start();
            assertTrue(Files.readString(page.toPath()).contains("Management server build is not compatible"));
        } finally {
            Files.writeString(monitoringConf, monitoringProps);
            page.delete();
        }
    }
}
