package com.me.rmm.test;

import com.me.devicemanagement.onpremise.start.DCStarter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/** Starts the host launcher once per test JVM and calls it over HTTP. */
public final class RmmTestServer {
    public static final String BASE = "http://localhost:" + Integer.getInteger("rmm.port", 8020);
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static boolean started;

    private RmmTestServer() {
    }

    public static synchronized void start() {
        if (!started) {
            DCStarter.startHost();
            started = true;
        }
    }

    public static Result call(String method, String path, String user, String customer, String jsonBody) {
        return callUrl(method, "/api/1.4/" + path, user, customer, jsonBody, "application/json");
    }

    public static Result callUrl(String method, String pathFromRoot, String user, String customer, String body, String contentType) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + pathFromRoot))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            request.header("Content-Type", contentType);
        }
        if (user != null) {
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        if (customer != null) {
            request.header("X-Customer", customer);
        }
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new Result(response.statusCode(), response.body());
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + pathFromRoot + " failed", e);
        }
    }

    public record Result(int status, String body) {
        public JSONObject json() { return new JSONObject(body); }
        public JSONArray array() { return new JSONArray(body); }
    }
}
