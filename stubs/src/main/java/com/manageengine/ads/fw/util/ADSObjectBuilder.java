// Stand-in for the maker's ADS object builder (not the real framework): hands out the apps pane provider, which lists the enabled ADSProducts rows.
package com.manageengine.ads.fw.util;

import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.appspane.AppsPaneProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADSObjectBuilder {
    private static final ADSObjectBuilder INSTANCE = new ADSObjectBuilder();

    public static ADSObjectBuilder getInstance() { return INSTANCE; }

    public AppsPaneProvider getAppsPaneProvider() throws Exception {
        return request -> {
            JSONArray products = new JSONArray();
            for (Row product : CommonUtil.getRows("ADSProducts", null)) {
                if (Boolean.TRUE.equals(product.get("IS_ENABLED"))) {
                    JSONObject json = CommonUtil.getProductJSON(product);
                    json.put("IS_PRIMARY_PRODUCT", json.get("IS_PARENT"));
                    json.put("IS_VISIBLE", true);
                    json.put("IS_REMOTELY_HOSTED", false);
                    products.put(json);
                }
            }
            return products;
        };
    }
}
