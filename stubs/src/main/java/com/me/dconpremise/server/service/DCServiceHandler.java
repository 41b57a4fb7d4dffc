// Stand-in for the maker's DC service handler (not the real framework): the locale chosen in the installer, kept in install.conf (language, country).
package com.me.dconpremise.server.service;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Locale;

public class DCServiceHandler {
    public static Locale getLocaleFromInstallShieldSetup() throws Exception {
        String language = SyMUtil.getInstallationProperty("language");
        if (language == null) {
            throw new Exception("No installer locale recorded in install.conf");
        }
        String country = SyMUtil.getInstallationProperty("country");
        return new Locale(language, country == null ? "" : country);
    }
}
