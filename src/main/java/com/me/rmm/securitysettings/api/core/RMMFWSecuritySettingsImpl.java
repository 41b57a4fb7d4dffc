/*
 * Fills a SecuritySettingsModel with four basic security checks: secure communication, third-party
 * SSL certificate, two-factor and central server upgrade. Only the upgrade check is defined here.
 * It compares the product version from RmmProductLoader with the latest build version from the
 * update parameters. It marks the server as needing an upgrade only when it is behind and the
 * update message priority is "1". Each check adds to the model's total score and, when it passes,
 * to its secure score.
 */
package com.me.rmm.securitysettings.api.core;

import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.ems.onpremise.security.securitysettings.FWSecuritySettingsImpl;
import com.me.rmm.common.RmmProductLoader;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMFWSecuritySettingsImpl extends FWSecuritySettingsImpl implements SecuritySettingsAPI {

    Logger logger = Logger.getLogger(RMMFWSecuritySettingsImpl.class.getName());
    @Override
    public void getSecuritySettings(SecuritySettingsModel securitySettingsModel) throws Exception {
        // The four setters run in this order and each one writes its own keys and score changes
        // into the same model.
        setSecureCommunicationEnabled(securitySettingsModel);
        setThirdPartSSLCertificateUsed(securitySettingsModel);
        setTwoFactorEnabled(securitySettingsModel);
        setCentralServerUpgrade(securitySettingsModel);
    }

    protected void setCentralServerUpgrade(SecuritySettingsModel securitySettingsModel) {
        this.logger.log(Level.INFO, "Inside setCentralServerUpgrade of RMMFWSecuritySettingsImpl");
        // The total score rises by 1 whether or not the check passes. Only a pass raises the
        // secure score, so this check yields 1/1 or 0/1.
        securitySettingsModel.incrementBasicSettingTotalScore(1.0);
        String latestVersion = UpdatesParamUtil.getUpdParameter("LATEST_BUILD_VERSION");
        String currentVersion = (String) RmmProductLoader.getInstance().getValue("rmm_productversion");
        // With no LATEST_BUILD_VERSION parameter, no comparison happens and the server counts as
        // up to date.
        boolean isUpToDate = true;
        boolean hasSecurityUpdate = false;
        if (latestVersion != null) {
            // compare the dot-separated parts as numbers, a missing part counting as 0
            String[] latestParts = latestVersion.split("\\.");
            String[] currentParts = currentVersion.split("\\.");
            // Parts are compared left to right and the first difference decides. For example,
            // current "11.2" against latest "11.2.5" reaches i=2 as 0 vs 5, so the server is not
            // up to date. Equal versions leave isUpToDate true. A non-numeric part makes parseInt
            // throw NumberFormatException.
            for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
                int current = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                int latest = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
                if (current != latest) {
                    isUpToDate = current > latest;
                    break;
                }
            }
        }
        String updateMsgPriority = UpdatesParamUtil.getUpdParameter("UPDATE_MESSAGE_PRIORITY");
        // Being behind is not enough on its own: a security update is flagged only when
        // UPDATE_MESSAGE_PRIORITY is exactly "1".
        if (!isUpToDate && ((updateMsgPriority != null) && (updateMsgPriority.equals("1")))) {
            hasSecurityUpdate = true;
        }
        if (hasSecurityUpdate) {
            securitySettingsModel.setBasicSettings("isCentralServerUpgraded", false);
            securitySettingsModel.setBasicSettings("isSecurityFixAvailable", hasSecurityUpdate);
            // The download link is set only in the security-update case, and the secure score is
            // left unchanged there.
            securitySettingsModel.setBasicSettings("servicePackUrl", UpdatesParamUtil.getUpdParameter("UPDATE_DOWNLOAD_URL"));
        } else {
            securitySettingsModel.incrementBasicSettingSecureScore(1.0);
            securitySettingsModel.setBasicSettings("isCentralServerUpgraded", true);
        }
    }
}
