// Stand-in for the maker's security-settings contract (not the real framework): a product fills the security score model.
package com.me.ems.framework.securitysettings.api.core;

import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;

public interface SecuritySettingsAPI {
    void getSecuritySettings(SecuritySettingsModel model) throws Exception;
}
