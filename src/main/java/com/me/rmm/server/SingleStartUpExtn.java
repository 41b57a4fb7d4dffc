package com.me.rmm.server;

import com.manageengine.ads.fw.util.jumpto.JumpToHandler;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.RmmConstants;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Starts the monitoring product (Monitoring Central) installed beside the server and waits until it answers. */
public class SingleStartUpExtn {
    private static Logger logger = Logger.getLogger("RmmLogger");
    static final long WAIT_MILLIS = 120000L;

    public void startServer() throws Exception {
        if (getServiceStatus() == RmmConstants.serviceStatus.RUNNING) {
            logger.log(Level.INFO, "Monitoring product is already running");
            return;
        }
        runScript("startServer.sh");
        if (waitForStatus(RmmConstants.serviceStatus.RUNNING)) {
            logger.log(Level.INFO, "Monitoring product started");
        } else {
            logger.log(Level.SEVERE, "Monitoring product did not answer within {0} ms", WAIT_MILLIS);
        }
    }

    static void runScript(String script) throws Exception {
        File bin = new File(RmmConstants.MONITORING_INSTALLATION_FOLDER, "bin");
        logger.log(Level.INFO, "Running {0} of the monitoring product", script);
        int exitCode = new ProcessBuilder("sh", new File(bin, script).getCanonicalPath())
                .directory(bin).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start().waitFor();
        if (exitCode != 0) {
            logger.log(Level.WARNING, "{0} exited with {1}", new Object[] {script, exitCode});
        }
    }

    /** RUNNING when the monitoring product answers HTTP at its ADSProductDetails address, else STOPPED. */
    static RmmConstants.serviceStatus getServiceStatus() throws Exception {
        String url = AdsCommonUtilExtn.getProductURL(AdsCommonUtilExtn.getProductIdByTagName("OpManager"));
        return JumpToHandler.testConnection(url, 2000) ? RmmConstants.serviceStatus.RUNNING : RmmConstants.serviceStatus.STOPPED;
    }

    static boolean waitForStatus(RmmConstants.serviceStatus status) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (getServiceStatus() != status) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(500);
        }
        return true;
    }
}
