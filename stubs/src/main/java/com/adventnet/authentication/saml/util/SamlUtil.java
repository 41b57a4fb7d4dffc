// Stand-in for the maker's SAML settings util (not the real framework): reads the SAML settings the DC stand-in saved (DCProductSettings 'SAML_SETTINGS').
package com.adventnet.authentication.saml.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import org.json.JSONObject;

public class SamlUtil {
    /** Saved settings mean SAML sign-in is configured, unless they say "isSamlEnabled": false. */
    public static boolean isSamlEnabled() throws Exception {
        JSONObject settings = getSamlSettings();
        return settings != null && settings.optBoolean("isSamlEnabled", true);
    }

    public static JSONObject getSamlSettings() throws Exception {
        DataObject dobj = DataAccess.get("DCProductSettings",
                new Criteria(Column.getColumn("DCProductSettings", "SETTING_NAME"), "SAML_SETTINGS", QueryConstants.EQUAL));
        if (dobj == null || dobj.isEmpty()) {
            return null;
        }
        return new JSONObject((String) dobj.getRow("DCProductSettings").get("SETTING_VALUE"));
    }
}
