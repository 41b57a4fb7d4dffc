// Stand-in for the maker's ADS DB synchronizer (not the real framework): hands the synced table's row (RmmNATServerInfoExt) over HTTP
// to each subscriber, i.e. each integrated product other than the parent, which keeps it in its own data.
package com.manageengine.ads.fw.dbsync;

import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.util.CommonUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DBSynchronizer {
    private static final Logger LOGGER = Logger.getLogger("ADSLogger");
    private static final String TABLE = "RmmNATServerInfoExt";

    public static void syncWithSubscribers() {
        List<Row> rows = CommonUtil.getRows(TABLE, null);
        if (rows.isEmpty()) {
            LOGGER.fine("DB sync with subscribers: no " + TABLE + " row");
            return;
        }
        String body = new JSONObject().put("NAT_ADDRESS", rows.get(0).get("NAT_ADDRESS")).put("MONITORING_PORT", rows.get(0).get("MONITORING_PORT")).toString();
        Long parentProductId = CommonUtil.getParentProductId();
        for (Row product : CommonUtil.getRows("ADSProductDetails", null)) {
            if (product.get("PRODUCT_ID").equals(parentProductId)) {
                continue;
            }
            String url = product.get("PROTOCOL") + "://" + product.get("HOST") + ":" + product.get("PORT") + "/api/json/dbsync/" + TABLE;
            try {
                HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                        .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
                LOGGER.log(Level.INFO, "DB sync of {0} with {1}: {2}", new Object[]{TABLE, product.get("INTEGRATED_PRODUCT_NAME"), response.statusCode()});
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "DB sync with " + url + " failed", e);
            }
        }
    }
}
