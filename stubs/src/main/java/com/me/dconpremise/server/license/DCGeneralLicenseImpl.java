// Stand-in for the maker's DC licence API (not the real framework): answers from the installed licence of LicenseProvider (trial or free edition, no add-on modules).
package com.me.dconpremise.server.license;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.Properties;

public class DCGeneralLicenseImpl {
    public DCGeneralLicenseImpl() {}

    public Properties getModuleProperties(String moduleName) { return LicenseProvider.getInstance().getModuleProperties(moduleName); }

    // the forwarding-server (secure gateway) add-on: key "FWS" of the AddOnModules module
    public Boolean isFwsEnabled() {
        Properties addOns = getModuleProperties("AddOnModules");
        return addOns != null && Boolean.parseBoolean(addOns.getProperty("FWS"));
    }
}
