// Stand-in for the maker's ADS licence handler base (not the real framework): has no licence validator, so upgrade() takes no file as valid.
package com.manageengine.ads.fw.license;

import java.util.logging.Logger;

import org.json.JSONObject;

public class LicenseHandler {
    public LicenseHandler() {}

    /** JSON array text of the upgraded components, or null for an invalid licence: always null here (licence checks stay in force). */
    public static String upgrade(JSONObject licenseJson) throws Exception {
        Logger.getLogger("LicenseLogger").warning("Licence file not valid: " + licenseJson.opt("licenseFile"));
        return null;
    }
}
