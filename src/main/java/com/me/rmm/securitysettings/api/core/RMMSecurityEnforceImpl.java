/*
 * Extends the inherited automatic and manual HTTPS enforcement. After the parent enforcement
 * finishes, each one logs and calls
 * RmmIntegrationSettingsUtil.updateAllIntegratedProductsToHttps(false).
 */
package com.me.rmm.securitysettings.api.core;

import com.me.dcop.securitysettings.api.core.DCSecurityEnforceImpl;
import com.me.rmm.ads.RmmIntegrationSettingsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMSecurityEnforceImpl extends DCSecurityEnforceImpl {
    private static Logger rmmLogger = Logger.getLogger("RmmLogger");

    @Override
    public void autoEnforcement() throws Exception{
        // The parent enforcement runs first. If it throws, the integrated products are not
        // updated.
        super.autoEnforcement();
        rmmLogger.log(Level.INFO, ":::::: RMM : HTTPS Enforcement invoked [AUTO] ::::::");
        RmmIntegrationSettingsUtil.updateAllIntegratedProductsToHttps(false);
    }

    @Override
    public void manualEnforcement() throws Exception{
        super.manualEnforcement();
        rmmLogger.log(Level.INFO, ":::::: RMM : HTTPS Enforcement invoked [MANUAL] ::::::");
        RmmIntegrationSettingsUtil.updateAllIntegratedProductsToHttps(false);
    }
}
