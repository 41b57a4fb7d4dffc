// Stand-in for the maker's on-premise security settings (not the real framework): scores secure communication, third-party SSL and two-factor sign-in.
package com.me.ems.onpremise.security.securitysettings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;
import org.json.JSONObject;

public class FWSecuritySettingsImpl implements SecuritySettingsAPI {
    public FWSecuritySettingsImpl() {}

    public void getSecuritySettings(SecuritySettingsModel model) throws Exception {
        setSecureCommunicationEnabled(model);
        setThirdPartSSLCertificateUsed(model);
        setTwoFactorEnabled(model);
    }

    private static void score(SecuritySettingsModel model, String key, boolean secure) {
        model.incrementBasicSettingTotalScore(1.0);
        if (secure) {
            model.incrementBasicSettingSecureScore(1.0);
        }
        model.setBasicSettings(key, secure);
    }

    protected void setSecureCommunicationEnabled(SecuritySettingsModel model) throws Exception {
        score(model, "isSecureCommunicationEnabled", EnforceSecurePortUtil.isInsecureCommDisabled());
    }

    protected void setThirdPartSSLCertificateUsed(SecuritySettingsModel model) throws Exception {
        score(model, "isThirdPartySSLCertificateUsed", SSLCertificateUtil.getInstance().isThirdPartySSLInstalled());
    }

    /** Two-factor sign-in as saved by the DC stand-in in DCProductSettings 'SECURITY_SETTINGS' (key isTwoFactorEnabled). */
    protected void setTwoFactorEnabled(SecuritySettingsModel model) throws Exception {
        DataObject dobj = DataAccess.get("DCProductSettings",
                new Criteria(Column.getColumn("DCProductSettings", "SETTING_NAME"), "SECURITY_SETTINGS", QueryConstants.EQUAL));
        boolean enabled = !dobj.isEmpty()
                && new JSONObject((String) dobj.getRow("DCProductSettings").get("SETTING_VALUE")).optBoolean("isTwoFactorEnabled");
        score(model, "isTwoFactorEnabled", enabled);
    }
}
