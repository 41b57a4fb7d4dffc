package com.me.rmm.license.task;

import com.me.rmm.license.core.RMMLicenseUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Periodic task run by the host's global task handler: refreshes the managed endpoint counts from the
 * integrated products and the licence-limit flag of the users.
 */
public class RMMGlobalTask implements Runnable {
    private static Logger logger = Logger.getLogger("RmmLogger");

    @Override
    public void run() {
        try {
            RMMLicenseUtil.getInstance().updateManagedEndpointsCount();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RMMGlobalTask : Exception in updating the managed endpoints count", e);
        }
        RMMLicenseUtil.getInstance().setLicenseLimitExceededParam();
    }
}
