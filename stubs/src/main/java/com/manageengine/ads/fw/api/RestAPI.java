// Stand-in for the maker's ADS REST client (not the real framework): calls a product API row of ADSProductAPIs over HTTP.
package com.manageengine.ads.fw.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.util.CommonUtil;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestAPI {
    private static final Logger LOGGER = Logger.getLogger("ADSLogger");
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(10)).build();
    private String responseText;
    protected Object responseObject;

    public RestAPI() {}

    /** Calls the API with the standard headers of its row and no parameters. */
    public Object execute(Long productId, String apiName) throws Exception {
        Row api = getAPI(productId, null, apiName);
        Properties headers = new Properties();
        Object rowHeaders = api.get("HEADERS");
        if (rowHeaders != null && !rowHeaders.toString().isBlank()) {
            headers.putAll(new JSONObject(rowHeaders.toString()).toMap());
        }
        return send(api, null, headers, null, null);
    }

    public String getResponseText() { return responseText; }

    public Object getResponseJSON() { return responseObject; }

    /** The API row by id, or by product and name. */
    protected Row getAPI(Long productId, Long apiId, String apiName) throws Exception {
        Criteria criteria = apiId != null ? new Criteria(new Column("ADSProductAPIs", "API_ID"), apiId, QueryConstants.EQUAL)
                : new Criteria(new Column("ADSProductAPIs", "PRODUCT_ID"), productId, QueryConstants.EQUAL)
                        .and(new Criteria(new Column("ADSProductAPIs", "API_NAME"), apiName, QueryConstants.EQUAL));
        List<Row> rows = CommonUtil.getRows("ADSProductAPIs", criteria);
        if (rows.isEmpty()) {
            throw new Exception("No API " + (apiId != null ? apiId : apiName) + " for product " + productId);
        }
        return rows.get(0);
    }

    /**
     * Sends the request to the API's product (address from ADSProductDetails) and keeps the parsed answer
     * (JSONObject, JSONArray, String; "" for no body). Answers the String "ConnectionTimedOut" when the product does not answer.
     */
    protected Object send(Row api, String query, Properties headers, String contentType, byte[] body) throws Exception {
        Row product = CommonUtil.getRow("ADSProductDetails", "PRODUCT_ID", api.get("PRODUCT_ID"));
        String url = product.get("PROTOCOL") + "://" + product.get("HOST") + ":" + product.get("PORT") + api.get("API_URL");
        if (query != null && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                .method(api.get("HTTP_METHOD").toString().toUpperCase(),
                        body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        headers.forEach((name, value) -> {
            if (!name.toString().equalsIgnoreCase("Content-Type")) {
                request.header(name.toString(), String.valueOf(value));
            }
        });
        LOGGER.log(Level.FINE, "ADS API {0} {1}", new Object[]{api.get("API_NAME"), url});
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            responseText = response.body();
        } catch (ConnectException | HttpTimeoutException e) {
            LOGGER.log(Level.WARNING, "Product does not answer at " + url, e);
            responseText = null;
            return responseObject = "ConnectionTimedOut";
        }
        return responseObject = parse(responseText.trim());
    }

    private static Object parse(String text) {
        try {
            return text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : text;
        } catch (Exception e) {
            return text;
        }
    }
}
