package com.me.rmm.ads.api;

import com.adventnet.persistence.Row;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class RestAPI extends com.manageengine.ads.fw.api.RestAPI {

    public Object execute(Long apiId, Properties params) throws Exception {
        return call(getAPI(null, apiId, null), params, new Properties(), false);
    }

    public Object execute(Long productId, Long apiId, Properties params, Properties headers) throws Exception {
        return call(getAPI(productId, apiId, null), params, headers, false);
    }

    public Object execute(Long productId, Long apiId, Properties params, Properties headers, boolean isJsonBody) throws Exception {
        return call(getAPI(productId, apiId, null), params, headers, isJsonBody);
    }

    public Object execute(Long productId, String apiName, Properties params, Properties headers) throws Exception {
        return call(getAPI(productId, null, apiName), params, headers, false);
    }

    public Object execute(Long productId, Long apiId, String body, Properties queryParams, Properties headers) throws Exception {
        return send(getAPI(productId, apiId, null), encode(queryParams), headers, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    public Object execute(Long productId, Long apiId, Properties params, Properties headers, Map<String, List<File>> files, String boundary) throws Exception {
        return multipart(getAPI(productId, apiId, null), params, headers, files, boundary);
    }

    public Object execute(Long productId, String apiName, Properties params, Properties headers, String fileParamName, File file, String boundary) throws Exception {
        return multipart(getAPI(productId, null, apiName), params, headers, Map.of(fileParamName, List.of(file)), boundary);
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public JSONObject getResponseJSON() {
        return responseObject instanceof JSONObject ? (JSONObject) responseObject : null;
    }

    // parameters: a JSON body, the query string (GET, DELETE) or a form (POST, PUT)
    private Object call(Row api, Properties params, Properties headers, boolean isJsonBody) throws Exception {
        if (isJsonBody) {
            return send(api, null, headers, "application/json", new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
        }
        String method = api.get("HTTP_METHOD").toString().toUpperCase();
        if (method.equals("GET") || method.equals("DELETE")) {
            return send(api, encode(params), headers, null, null);
        }
        return send(api, null, headers, "application/x-www-form-urlencoded", encode(params).getBytes(StandardCharsets.UTF_8));
    }

    private Object multipart(Row api, Properties params, Properties headers, Map<String, List<File>> files, String boundary) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<Object, Object> param : params.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, List<File>> part : files.entrySet()) {
            for (File file : part.getValue()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(Files.readAllBytes(file.toPath()));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(api, null, headers, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static String encode(Properties params) {
        return params.entrySet().stream().map(e -> URLEncoder.encode(String.valueOf(e.getKey()), StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
    }
}
