package com.me.rmm.launcher;

import static org.junit.jupiter.api.Assertions.*;

import com.me.rmm.test.RmmTestServer;
import com.me.rmm.test.RmmTestServer.Result;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HostLauncherTest {
    @BeforeAll
    static void start() {
        RmmTestServer.start();
    }

    @Test
    void productIntegrationCheck() {
        Result r = RmmTestServer.callUrl("POST", "/rmmCheckProductIntegration", null, null, "", "text/plain");
        assertEquals(200, r.status());
        assertEquals("true", r.body().trim());
    }

    @Test
    void signIn() {
        assertEquals(401, RmmTestServer.call("GET", "getRmmRoles", null, null, null).status());
        assertEquals(401, RmmTestServer.callUrl("GET", "/api/1.4/getRmmRoles", null, null, null, null).status());
        Result r = RmmTestServer.call("GET", "getRmmRoles", "admin", null, null);
        System.out.println(r);
    }
}
