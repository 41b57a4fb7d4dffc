// Stand-in for the maker's licence provider (not the real framework): serves the installed licence as it is - a 30-day trial ("T") counted from the install time, then the free edition ("F"); nothing registers a licence.
package com.me.devicemanagement.framework.server.license;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class LicenseProvider {
    private static final LicenseProvider INSTANCE = new LicenseProvider();
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int TRIAL_DAYS = 30;

    public static LicenseProvider getInstance() { return INSTANCE; }

    // end of the trial = install time ("it", read on each call) + 30 days; no known install time = no trial
    private long trialEnd() {
        try {
            return Long.parseLong(SyMUtil.getInstallationProperty("it").trim()) + TRIAL_DAYS * DAY;
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getLicenseType() { return System.currentTimeMillis() < trialEnd() ? "T" : "F"; }

    public String getProductName() { return "ManageEngine RMM Central"; }

    public String getProductCategoryString() { return getProductType(); }

    public String getProductType() { return "T".equals(getLicenseType()) ? "Enterprise" : "Free"; }

    public String getLicenseVersion() { return "11"; }

    public String getUserName() { return "T".equals(getLicenseType()) ? "Evaluation User" : "Free User"; }

    public int getEvaluationDays() { return (int) Math.max(0L, (trialEnd() - System.currentTimeMillis() + DAY - 1) / DAY); }

    // "yyyy MM dd" of the trial's end
    public String getProductExpiryDate() { return new SimpleDateFormat("yyyy MM dd").format(new Date(trialEnd())); }

    // trial and free edition carry no module properties (only a registered licence file would)
    public Properties getModuleProperties(String moduleName) { return null; }
}
