package com.me.rmm.ads.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.util.jumpto.JumpToHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IntegrationProductUtil {
    private static Logger logger = Logger.getLogger("RmmLogger");

    // moves the product to the new PROTOCOL/HOST/PORT of the settings once it answers there
    public JSONObject initProductSettingsUpdate(JSONObject productSettings) throws Exception {
        JSONObject response = new JSONObject();
        Long productId = productSettings.getLong("PRODUCT_ID");
        int port = Integer.parseInt(productSettings.get("PORT").toString());
        String url = AdsCommonUtilExtn.constructURL(productSettings.getString("PROTOCOL"), productSettings.getString("HOST"), port);
        if (!JumpToHandler.testConnection(url, 2500)) {
            logger.log(Level.WARNING, "Product {0} does not answer at {1}", new Object[]{productId, url});
            return response.put("STATUS", "Failed").put("MESSAGE", "Product " + AdsCommonUtilExtn.getProductName(productId) + " does not answer at " + url);
        }
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("ADSProductDetails", new Criteria(new Column("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL));
        Row row = dataObject.getFirstRow("ADSProductDetails");
        row.set("PROTOCOL", productSettings.getString("PROTOCOL"));
        row.set("HOST", productSettings.getString("HOST"));
        row.set("PORT", port);
        dataObject.updateRow(row);
        AdsCommonUtilExtn.getPersistence().update(dataObject);
        return response.put("STATUS", "Success").put("MESSAGE", "Product settings updated");
    }
}
