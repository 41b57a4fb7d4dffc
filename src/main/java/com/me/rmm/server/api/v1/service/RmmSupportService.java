package com.me.rmm.server.api.v1.service;

import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.server.util.RMMServerBuildHistoryProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RmmSupportService {

    public Map getSupportPageDetails() {
        RmmProductLoader productLoader = RmmProductLoader.getInstance();
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("buildNumber", productLoader.getValue("rmm_buildnumber"));
        details.put("productVersion", productLoader.getValue("rmm_productversion"));
        details.put("productCode", productLoader.getValue("rmm_productcode"));
        return details;
    }

    public List getBuildHistory() throws Exception {
        return RMMServerBuildHistoryProvider.getInstance().getBuildHistory();
    }
}
