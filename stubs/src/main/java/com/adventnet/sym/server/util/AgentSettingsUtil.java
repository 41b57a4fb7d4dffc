// Stand-in for the maker's AgentSettingsUtil (not the real framework): whether Linux agents are enabled for a customer ("true"/"false", host table AgentSettings).
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class AgentSettingsUtil {
    public String getLinuxSettingsfromCache(Long customerID) {
        return String.valueOf("true".equals(SyMUtil.value(SyMUtil.query("SELECT \"LINUX_ENABLED\" FROM \"AgentSettings\" WHERE \"CUSTOMER_ID\" = ?", customerID))));
    }
}
