// Stand-in for the maker's HTTPS enforcement util (not the real framework): insecure (HTTP) communication state in SyMParameter.
package com.me.ems.onpremise.server.core;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class EnforceSecurePortUtil {
    public static boolean isInsecureCommDisabled() throws Exception {
        return "true".equals(SyMUtil.getSyMParameter("INSECURE_COMM_DISABLED"));
    }

    public static void enforceInsecureComm(boolean isAutoEnforce) throws Exception {
        SyMUtil.updateSyMParameter("INSECURE_COMM_DISABLED", "true");
        SyMUtil.updateSyMParameter("INSECURE_COMM_ENFORCEMENT", isAutoEnforce ? "auto" : "manual");
    }
}
