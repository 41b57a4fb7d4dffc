// Stand-in for the maker's DC HTTPS enforcement (not the real framework): turns insecure communication off, automatically or on request.
package com.me.dcop.securitysettings.api.core;

import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;

public class DCSecurityEnforceImpl {
    public DCSecurityEnforceImpl() {}

    public void autoEnforcement() throws Exception {
        EnforceSecurePortUtil.enforceInsecureComm(true);
    }

    public void manualEnforcement() throws Exception {
        EnforceSecurePortUtil.enforceInsecureComm(false);
    }
}
