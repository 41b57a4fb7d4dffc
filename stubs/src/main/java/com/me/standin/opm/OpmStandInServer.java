// Stand-in for ManageEngine OpManager / Monitoring Central (not the real product): answers the product APIs RMM calls from its JSON data file.
package com.me.standin.opm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpmStandInServer {
    private static final Logger LOGGER = Logger.getLogger("OpmStandIn");
    private static final Map<String, String> SEVERITY = Map.of("1", "Critical", "2", "Trouble", "3", "Attention", "4", "Service Down", "5", "Clear", "7", "Unknown");
    private static final String PROBE_ZIP_PATH = "/api/json/probe/downloadProbeZip";

    private final File dataFile;
    private final JSONObject data;
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    private int port;

    /** The parameters (query, form, JSON body or multipart fields) and uploaded files of one call. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<byte[]>> files = new HashMap<>();
    }

    /** args: port, data file (default: 8060, ../conf/opm-data.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8060;
        new OpmStandInServer(new File(args.length > 1 ? args[1] : "../conf/opm-data.json")).start(port);
    }

    public OpmStandInServer(File dataFile) throws Exception {
        this.dataFile = dataFile;
        this.data = new JSONObject(Files.readString(dataFile.toPath()));
        routes.put("/api/json/rmm/buildVersion", this::buildVersion);
        routes.put("/api/json/rmm/customers", r -> data.getJSONArray("customers"));
        routes.put("/api/json/rmm/liveChatInfo", this::liveChatInfo);
        routes.put("/api/json/rmm/natSettings", r -> data.getJSONObject("natSettings"));
        routes.put("/api/json/dbsync/RmmNATServerInfoExt", this::syncNatServerInfo);
        routes.put("/api/json/rmm/webServerPort", r -> new JSONObject().put("httpPort", port).put("httpsPort", data.getInt("httpsPort")));
        routes.put("/api/json/probe/getProbeDetails", ofCustomer(this::probeDetails));
        routes.put(PROBE_ZIP_PATH, ofCustomer(this::probeZip));
        routes.put("/api/json/probe/listProbes", ofCustomer(this::listProbes));
        routes.put("/api/json/device/listDevices", ofCustomer(this::listDevices));
        routes.put("/api/json/alarm/countBySeverity", ofCustomer(this::alarmCountBySeverity));
        routes.put("/api/json/device/countBySeverity", ofCustomer((r, c) -> countDevices(r, c, d -> SEVERITY.get(d.getString("severity")))));
        routes.put("/api/json/device/countByCategory", ofCustomer((r, c) -> countDevices(r, c, d -> d.getString("category"))));
        routes.put("/api/json/rmm/managedEndpointsCount", this::managedEndpointsCount);
        routes.put("/api/json/rmm/managedEndpoints", this::managedEndpoints);
        routes.put("/api/json/rmm/deleteEndpoints", this::deleteEndpoints);
        routes.put("/api/json/license/details", this::licenseDetails);
        routes.put("/api/json/license/moveToFreeEdition", this::moveToFreeEdition);
        routes.put("/api/json/license/applyLicense", this::applyLicense);
        routes.put("/api/json/admin/importSSLCertificate", this::importSsl);
    }

    public void start(int port) throws Exception {
        this.port = port;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        LOGGER.log(Level.INFO, "Monitoring Central stand-in listening on localhost:{0}", String.valueOf(port));
    }

    private void handle(HttpExchange exchange) {
        try {
            Function<Request, Object> route = routes.get(exchange.getRequestURI().getPath());
            Object answer;
            synchronized (data) {
                answer = route == null ? error(404, "No API at " + exchange.getRequestURI().getPath()) : route.apply(read(exchange));
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/zip" : "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(route == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error answering " + exchange.getRequestURI(), e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), request);
        } else if (text.trim().startsWith("{")) {
            JSONObject json = new JSONObject(text);
            json.keySet().forEach(k -> request.params.put(k, String.valueOf(json.get(k))));
        } else {
            parseForm(text, request.params);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4).replaceFirst("\r\n$", "");
            Matcher name = namePattern.matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                request.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().put("errorCode", code).put("errorMsg", message);
    }

    private void save() {
        try {
            Files.writeString(dataFile.toPath(), data.toString(2));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not write the data file back", e);
        }
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        array.forEach(o -> list.add((JSONObject) o));
        return list;
    }

    /** A route on one customer's data (its id in selCustomerID, CustomerID or customerID); an error for an unknown customer. */
    private Function<Request, Object> ofCustomer(BiFunction<Request, Object, Object> route) {
        return r -> {
            String id = r.params.getOrDefault("selCustomerID", r.params.getOrDefault("CustomerID", r.params.get("customerID")));
            return list(data.getJSONArray("customers")).stream().filter(c -> String.valueOf(c.get("customerId")).equals(id)).findFirst()
                    .map(c -> route.apply(r, c.get("customerId"))).orElse(error(4002, "Unknown customer " + id));
        };
    }

    private List<JSONObject> devices(Predicate<JSONObject> filter) {
        return list(data.getJSONArray("devices")).stream().filter(filter).collect(java.util.stream.Collectors.toList());
    }

    private JSONObject buildVersion(Request r) {
        JSONObject answer = new JSONObject(data.getJSONObject("product").toMap());
        Properties fw = new Properties();
        try (InputStream in = new FileInputStream(new File(dataFile.getParentFile(), "RMM/rmm-product.conf"))) {
            fw.load(in);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "No rmm-product.conf", e);
        }
        return answer.put("rmmFwBuildNumber", fw.getProperty("rmm_fw_buildnumber", ""));
    }

    private JSONObject liveChatInfo(Request r) {
        return new JSONObject().put("buildNumber", data.getJSONObject("product").get("buildNumber"))
                .put("edition", data.getJSONObject("license").getString("edition"))
                .put("customerCount", data.getJSONArray("customers").length())
                .put("probeCount", data.getJSONArray("probes").length())
                .put("deviceCount", devices(d -> d.getBoolean("managed")).size());
    }

    private JSONObject probeJson(JSONObject probe) {
        return new JSONObject(probe.toMap()).put("probeZipLink", PROBE_ZIP_PATH + "?probeName=" + java.net.URLEncoder.encode(probe.getString("name"), StandardCharsets.UTF_8)
                + "&selCustomerID=" + probe.get("customerId") + "&regionID=-1");
    }

    private JSONObject probe(Request r, Object customerId) {
        String name = r.params.get("probeName");
        String probeName = name == null ? null : URLDecoder.decode(name, StandardCharsets.UTF_8); // RMM URL-encodes the name itself
        return list(data.getJSONArray("probes")).stream()
                .filter(p -> p.get("customerId").equals(customerId) && p.getString("name").equalsIgnoreCase(probeName)).findFirst().orElse(null);
    }

    private Object probeDetails(Request r, Object customerId) {
        JSONObject probe = probe(r, customerId);
        return probe == null ? error(4001, "No probe " + r.params.get("probeName") + " for customer " + customerId) : new JSONObject().put("PRIMARY", probeJson(probe));
    }

    private Object probeZip(Request r, Object customerId) {
        JSONObject probe = probe(r, customerId);
        if (probe == null) {
            return error(4001, "No probe " + r.params.get("probeName") + " for customer " + customerId);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("conf/probe.key"));
                String key = "probeId=" + probe.get("probeId") + "\nprobeName=" + probe.getString("name") + "\ncustomerId=" + probe.get("customerId")
                        + "\ncentralServer=localhost\ncentralPort=" + port + "\nregionID=" + r.params.getOrDefault("regionID", "-1") + "\n";
                zip.write(key.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return error(500, e.getMessage());
        }
    }

    private Object listProbes(Request r, Object customerId) {
        JSONArray answer = new JSONArray();
        list(data.getJSONArray("probes")).stream().filter(p -> p.get("customerId").equals(customerId))
                .forEach(p -> answer.put(new JSONObject().put("PRIMARY", probeJson(p))));
        return answer;
    }

    private Object listDevices(Request r, Object customerId) {
        String probe = r.params.get("probeName") == null ? null : URLDecoder.decode(r.params.get("probeName"), StandardCharsets.UTF_8); // encoded by RMM
        String[] keys = r.params.getOrDefault("searchKey", "").split(",");
        String[] values = r.params.getOrDefault("searchValue", "").split(",");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : devices(d -> d.get("customerId").equals(customerId) && (probe == null || d.getString("probe").equalsIgnoreCase(probe)))) {
            boolean match = true;
            for (int i = 0; i < keys.length && i < values.length; i++) {
                if (!keys[i].isEmpty() && !String.valueOf(row.opt(keys[i])).toLowerCase().contains(values[i].toLowerCase())) {
                    match = false;
                }
            }
            if (match) {
                rows.add(row);
            }
        }
        String sortColumn = r.params.getOrDefault("sortColumn", "");
        if (!sortColumn.isEmpty()) {
            Comparator<JSONObject> order = Comparator.comparing(d -> String.valueOf(d.opt(sortColumn)), String.CASE_INSENSITIVE_ORDER);
            rows.sort("desc".equals(r.params.get("sortOrder")) ? order.reversed() : order);
        }
        int pageNo = Integer.parseInt(r.params.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(r.params.getOrDefault("pageSize", "10"));
        List<JSONObject> page = rows.subList(Math.min(rows.size(), (pageNo - 1) * pageSize), Math.min(rows.size(), pageNo * pageSize));
        return new JSONObject().put("records", rows.size()).put("page", pageNo).put("total", (rows.size() + pageSize - 1) / pageSize).put("rows", new JSONArray(page));
    }

    private Object alarmCountBySeverity(Request r, Object customerId) {
        List<String> names = devices(d -> d.get("customerId").equals(customerId)).stream().map(d -> d.getString("deviceName")).collect(java.util.stream.Collectors.toList());
        Map<String, Long> counts = new TreeMap<>();
        list(data.getJSONArray("alarms")).stream().filter(a -> names.contains(a.getString("deviceName")) && !a.getString("severity").equals("5"))
                .forEach(a -> counts.merge(SEVERITY.get(a.getString("severity")), 1L, Long::sum));
        return new JSONObject(counts);
    }

    private Object countDevices(Request r, Object customerId, Function<JSONObject, String> key) {
        String classification = r.params.get("classification");
        Map<String, Long> counts = new TreeMap<>();
        devices(d -> d.get("customerId").equals(customerId) && d.getBoolean("managed") && (classification == null || d.getString("classification").equalsIgnoreCase(classification)))
                .forEach(d -> counts.merge(key.apply(d), 1L, Long::sum));
        return new JSONObject(counts);
    }

    private Object managedEndpointsCount(Request r) {
        JSONArray counts = new JSONArray();
        for (JSONObject customer : list(data.getJSONArray("customers"))) {
            counts.put(new JSONObject(customer.toMap()).put("count", devices(d -> d.get("customerId").equals(customer.get("customerId")) && d.getBoolean("managed")).size()));
        }
        return new JSONObject().put("countDetails", counts);
    }

    private Object managedEndpoints(Request r) {
        Map<Object, String> customerNames = new HashMap<>();
        list(data.getJSONArray("customers")).forEach(c -> customerNames.put(c.get("customerId"), c.getString("customerName")));
        String type = r.params.get("endpointTypeId");
        String customer = r.params.get("customerID");
        String name = r.params.getOrDefault("endpointDisplayName", "").toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : devices(d -> d.getBoolean("managed"))) {
            if ((type == null || String.valueOf(d.get("endpointTypeId")).equals(type)) && (customer == null || String.valueOf(d.get("customerId")).equals(customer))
                    && d.getString("displayName").toLowerCase().contains(name)) {
                rows.add(new JSONObject().put("endpoint", d.getString("deviceName")).put("endpointDisplayName", d.getString("displayName"))
                        .put("endpointTypeId", d.get("endpointTypeId")).put("category", d.getString("category")).put("ipAddress", d.getString("ipAddress"))
                        .put("customerId", d.get("customerId")).put("customerName", customerNames.get(d.get("customerId"))));
            }
        }
        Comparator<JSONObject> order = Comparator.comparing(d -> d.getString("endpointDisplayName"));
        rows.sort("desc".equalsIgnoreCase(r.params.get("sortOrder")) ? order.reversed() : order);
        if (r.params.containsKey("pageSize")) {
            int pageSize = Integer.parseInt(r.params.get("pageSize"));
            int pageNo = Integer.parseInt(r.params.getOrDefault("pageNo", "1"));
            rows = rows.subList(Math.min(rows.size(), (pageNo - 1) * pageSize), Math.min(rows.size(), pageNo * pageSize));
        }
        return new JSONArray(rows);
    }

    private Object deleteEndpoints(Request r) {
        if (!r.params.containsKey("endpoints")) {
            return error(4003, "No endpoints to delete");
        }
        JSONArray deleted = new JSONArray();
        JSONArray notFound = new JSONArray();
        for (JSONObject endpoint : list(new JSONArray(r.params.get("endpoints")))) {
            String name = String.valueOf(endpoint.opt("endpointName"));
            String customer = endpoint.has("customerID") ? String.valueOf(endpoint.get("customerID")) : null;
            JSONArray devices = data.getJSONArray("devices");
            boolean found = false;
            for (int i = devices.length() - 1; i >= 0; i--) {
                JSONObject d = devices.getJSONObject(i);
                if (d.getString("deviceName").equals(name) && (customer == null || String.valueOf(d.get("customerId")).equals(customer))) {
                    devices.remove(i);
                    found = true;
                }
            }
            if (found) {
                JSONArray alarms = data.getJSONArray("alarms");
                for (int i = alarms.length() - 1; i >= 0; i--) {
                    if (alarms.getJSONObject(i).getString("deviceName").equals(name)) {
                        alarms.remove(i);
                    }
                }
            }
            (found ? deleted : notFound).put(name);
        }
        save();
        return new JSONObject().put("result", new JSONObject().put("deleted", deleted).put("notFound", notFound));
    }

    /** RMM's NAT row (DB sync): the NAT address and monitoring port this product answers in natSettings. */
    private Object syncNatServerInfo(Request r) {
        String address = r.params.getOrDefault("NAT_ADDRESS", "");
        JSONObject nat = data.getJSONObject("natSettings").put("nataddress", address).put("natEnabled", !address.isEmpty());
        if (r.params.containsKey("MONITORING_PORT")) {
            nat.put("natport", Integer.parseInt(r.params.get("MONITORING_PORT")));
        }
        save();
        return nat;
    }

    private Object licenseDetails(Request r) {
        return new JSONObject(data.getJSONObject("license").toMap()).put("productName", data.getJSONObject("product").getString("productName"))
                .put("managedDevices", devices(d -> d.getBoolean("managed")).size());
    }

    private Object moveToFreeEdition(Request r) {
        JSONObject license = data.getJSONObject("license");
        license.put("edition", "Free").put("licenseType", "F").put("numberOfDevices", license.getInt("freeEditionDevices")).remove("expiryDate");
        save();
        return new JSONObject().put("message", "Moved to the free edition").put("numberOfDevices", license.getInt("numberOfDevices"));
    }

    /** Stands in for the licence server check: a licence file is never accepted. */
    private Object applyLicense(Request r) {
        if (!r.files.containsKey("licenseFile")) {
            return error(4004, "No licence file received");
        }
        return error(4005, "The licence file could not be verified: licences are verified by the licence server, which this stand-in does not reach");
    }

    /** Keeps the server certificate, its key and the intermediate certificates (each checked) in conf/ssl. */
    private Object importSsl(Request r) {
        List<byte[]> cert = r.files.get("serverCert");
        List<byte[]> key = r.files.get("certKeyFile");
        if (cert == null || key == null) {
            return error(4006, "Server certificate and key files are required");
        }
        try {
            X509Certificate server = (X509Certificate) certificates(cert.get(0)).iterator().next();
            if (!new String(key.get(0), StandardCharsets.US_ASCII).contains("PRIVATE KEY-----")) {
                return error(4007, "The key file is not a PEM private key");
            }
            ByteArrayOutputStream intermediates = new ByteArrayOutputStream();
            for (byte[] file : r.files.getOrDefault("intermediateCertificates", List.of())) {
                certificates(file);
                intermediates.write(file);
            }
            File ssl = new File(dataFile.getParentFile(), "ssl");
            ssl.mkdirs();
            Files.write(new File(ssl, "server.crt").toPath(), cert.get(0));
            Files.write(new File(ssl, "server.key").toPath(), key.get(0));
            Files.write(new File(ssl, "intermediate.crt").toPath(), intermediates.toByteArray());
            return new JSONObject().put("message", "SSL certificate imported").put("subject", server.getSubjectX500Principal().getName());
        } catch (Exception e) {
            return error(4008, "Invalid certificate: " + e.getMessage());
        }
    }

    private static Collection<? extends Certificate> certificates(byte[] pem) throws Exception {
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(pem));
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("no certificate in the file");
        }
        return certificates;
    }
}
