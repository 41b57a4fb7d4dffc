// Stand-in for the maker's security-settings model (not the real framework): basic settings with their total and secure scores.
package com.me.ems.framework.securitysettings.api.v1.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecuritySettingsModel {
    private double basicSettingTotalScore;
    private double basicSettingSecureScore;
    private final Map<String, Object> basicSettings = new LinkedHashMap<>();

    public void incrementBasicSettingTotalScore(double value) { basicSettingTotalScore += value; }
    public void incrementBasicSettingSecureScore(double value) { basicSettingSecureScore += value; }
    public void setBasicSettings(String key, Object value) { basicSettings.put(key, value); }
    public double getBasicSettingTotalScore() { return basicSettingTotalScore; }
    public double getBasicSettingSecureScore() { return basicSettingSecureScore; }
    public Map<String, Object> getBasicSettings() { return basicSettings; }
}
