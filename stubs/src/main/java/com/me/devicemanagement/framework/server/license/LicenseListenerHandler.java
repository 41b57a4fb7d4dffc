// Stand-in for the maker's licence listener registry (not the real framework): no host module listens here, so a licence change is only recorded in the licence log.
package com.me.devicemanagement.framework.server.license;

import java.util.logging.Logger;

public class LicenseListenerHandler {
    private static final LicenseListenerHandler INSTANCE = new LicenseListenerHandler();

    public static LicenseListenerHandler getInstance() { return INSTANCE; }

    public void invokeLicenseChangedListeners(LicenseEvent event) {
        Logger.getLogger("LicenseLogger").info("Licence changed: " + event);
    }
}
