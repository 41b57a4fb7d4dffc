package com.me.rmm.test;

import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.onpremise.start.DCStarter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;

/** Starts the host launcher once per test JVM, calls it over HTTP, and puts back the rows the tests change. */
public final class RmmTestServer {
    public static final String BASE = "http://localhost:" + Integer.getInteger("rmm.port", 8020);
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /** Tables the jobs under test write; their rows as at the first start are put back by restoreData(). */
    private static final String[] CHANGED_TABLES = {"SyMParameter", "UserParams", "UpdatesParams", "DCProductSettings", "AaaUserProfile",
            "CustomerInfo", "LoginUserCustomerMapping", "Resource", "ManagedComputer", "ManagedDevice", "AgentContact",
            "BranchMemberResourceRel", "DisServerDetails", "CustomGroupMemberRel", "BranchOfficeDetails", "DefaultBranchOffice",
            "ReplicationPolicy", "PolicyToBranchOfficeRel", "ADSProductDetails", "ADSProductAPIs", "UserMgmtParams", "RmmParams", "RmmSettings",
            "RmmNATServerInfoExt", "RmmIntegrationUpdateEvent", "RmmManagedEndpoints", "RmmServerBuildHistory"};
    private static final Map<String, String> FIRST_ROWS = new LinkedHashMap<>();
    private static boolean started;

    private RmmTestServer() {
    }

    public static synchronized void start() {
        if (!started) {
            cleanStart();
            DCStarter.startHost();
            started = true;
            try (Connection con = connect()) {
                for (String table : CHANGED_TABLES) {
                    FIRST_ROWS.put(table, rows(con, table));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Undoes what an earlier run or session left: no tables (the launcher creates them with their first rows), no Monitoring Central data, no install time. */
    private static void cleanStart() {
        try {
            Path home = DCStarter.prepareServerHome();
            String tables = sql("SELECT string_agg(format('%I', tablename), ',') FROM pg_tables WHERE schemaname = 'public'");
            if (tables != null) {
                sql("DROP TABLE " + tables + " CASCADE");
            }
            Files.deleteIfExists(home.resolve("conf/install.conf"));
            Files.deleteIfExists(home.resolve("../MonitoringCentral/conf/opm-data.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Connection connect() throws Exception {
        Properties db = RemoteDBAccessUtil.getDBProps();
        return DriverManager.getConnection(db.getProperty("url"), db.getProperty("username"), db.getProperty("password"));
    }

    private static String rows(Connection con, String table) throws Exception {
        return sql(con, "SELECT coalesce(json_agg(t), '[]')::text FROM \"" + table + "\" t");
    }

    /** Puts back the rows the changed tables held at the first start (call it after each test that writes). */
    public static void restoreData() {
        try (Connection con = connect()) {
            for (Map.Entry<String, String> first : FIRST_ROWS.entrySet()) {
                String table = first.getKey();
                if (!first.getValue().equals(rows(con, table))) {
                    sql(con, "DELETE FROM \"" + table + "\"");
                    sql(con, "INSERT INTO \"" + table + "\" SELECT * FROM json_populate_recordset(NULL::\"" + table + "\", ?::json)", first.getValue());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a statement as the database owner; the first column of the first row, or null. */
    public static String sql(String sql, Object... args) {
        try (Connection con = connect()) {
            return sql(con, sql, args);
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static String sql(Connection con, String sql, Object... args) throws Exception {
        try (PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            if (!st.execute()) {
                return null;
            }
            try (ResultSet rs = st.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Points a product's API at a path of that product with no such API: the product answers an error without the API's fields. */
    public static void breakApi(long productId, String apiName) {
        sql("UPDATE \"ADSProductAPIs\" SET \"API_URL\" = '/api/json/rmm/noSuchApi' WHERE \"PRODUCT_ID\" = ? AND \"API_NAME\" = ?", productId, apiName);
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
            request.header("Authorization", basic(user));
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

    /** HTTP Basic header of a seed user (password = user name). */
    public static String basic(String user) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
    }

    public record Result(int status, String body) {
        public JSONObject json() { return new JSONObject(body); }
        public JSONArray array() { return new JSONArray(body); }
    }
}
