package com.me.rmm.server;

import com.me.rmm.util.RmmConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stops the monitoring product (Monitoring Central) installed beside the server and waits until it no longer answers. */
public class SingleShutDownExtn {
    private static Logger logger = Logger.getLogger("RmmLogger");

    public void stopServer() throws Exception {
        if (SingleStartUpExtn.getServiceStatus() == RmmConstants.serviceStatus.STOPPED) {
            logger.log(Level.INFO, "Monitoring product is not running");
            return;
        }
        SingleStartUpExtn.runScript("stopServer.sh");
        if (SingleStartUpExtn.waitForStatus(RmmConstants.serviceStatus.STOPPED)) {
            logger.log(Level.INFO, "Monitoring product stopped");
        } else {
            logger.log(Level.SEVERE, "Monitoring product still answers after {0} ms", SingleStartUpExtn.WAIT_MILLIS);
        }
    }
}
