// Stand-in for the maker's UpdatesParamUtil (not the real framework): update-check parameters from the host table UpdatesParams.
package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class UpdatesParamUtil {
    public static String getUpdParameter(String name) {
        return SyMUtil.value(SyMUtil.query("SELECT \"PARAM_VALUE\" FROM \"UpdatesParams\" WHERE \"PARAM_NAME\" = ?", name));
    }
}
