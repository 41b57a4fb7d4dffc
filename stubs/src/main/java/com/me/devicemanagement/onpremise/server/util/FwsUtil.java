// Stand-in for the maker's forwarding-server (secure gateway) trial util (not the real framework): reads the SGS trial flag and end time from SyMParameter ("fws_trial_flag", "fws_trial_expiry_time" in ms).
package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class FwsUtil {
    public static boolean isFwsTrialFlagEnabled() { return "true".equalsIgnoreCase(SyMUtil.getSyMParameter("fws_trial_flag")); }

    // days left in the SGS trial (0 when none)
    public static long getFwsTrialExpiryPeriod() {
        String end = SyMUtil.getSyMParameter("fws_trial_expiry_time");
        return end == null ? 0L : Math.max(0L, (Long.parseLong(end) - System.currentTimeMillis()) / (24L * 60 * 60 * 1000));
    }
}
