// Stand-in for the Zoho Creator form service (not the real service): records each post in server.home/logs/creator-posts.log and answers its code; never contacts the named host.
package com.me.devicemanagement.onpremise.server.creator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import org.json.JSONObject;

public class CreatorDataPost {
    /** The proxy the JVM is configured with for https (none when unset). */
    public static Properties getProxyProps(String url) throws Exception {
        Properties props = new Properties();
        if (System.getProperty("https.proxyHost") != null) {
            props.setProperty("proxyHost", System.getProperty("https.proxyHost"));
            props.setProperty("proxyPort", System.getProperty("https.proxyPort", "443"));
        }
        return props;
    }

    /** Code 3000 (added) for a non-empty "data" record, 3001 (invalid data) otherwise, as Creator answers. */
    public static synchronized JSONObject getCreatorResponse(String url, Properties proxy, JSONObject body) throws Exception {
        JSONObject data = body.optJSONObject("data");
        if (data == null || data.isEmpty()) {
            return new JSONObject().put("code", 3001).put("message", "Invalid data");
        }
        Path log = new File(System.getProperty("server.home"), "logs" + File.separator + "creator-posts.log").toPath();
        Files.createDirectories(log.getParent());
        long id = Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8).size() + 1 : 1;
        String form = url.replaceAll(".*/form/([^/?]+).*", "$1");
        JSONObject record = new JSONObject().put("ID", id).put("form", form).put("url", url).put("time", System.currentTimeMillis()).put("data", data);
        Files.writeString(log, record + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new JSONObject().put("code", 3000).put("data", new JSONObject().put("ID", String.valueOf(id))).put("message", "Data Added Successfully");
    }
}
