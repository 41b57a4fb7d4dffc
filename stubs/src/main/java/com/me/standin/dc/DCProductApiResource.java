// Stand-in for DC's (the parent product's) REST APIs that RMM calls (not the real product): answers from the host's tables, DCProductSettings and conf/dc-product.conf.
package com.me.standin.dc;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.me.devicemanagement.framework.server.util.SyMUtil.query;
import static com.me.devicemanagement.framework.server.util.SyMUtil.update;
import static com.me.devicemanagement.framework.server.util.SyMUtil.value;

@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class DCProductApiResource {
    private static final String COMPUTERS = "SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"RESOURCE_TYPE\" = 101";
    private static final String MOBILE_DEVICES = "SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"RESOURCE_TYPE\" = 201";

    @Context
    private UriInfo uriInfo;

    @Context
    private HttpServletRequest request;

    /** Rows of a query on the host database as JSON objects with the given keys. */
    private static JSONArray rows(String sql, String... keys) {
        JSONArray rows = new JSONArray();
        for (Object[] row : query(sql)) {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], row[i]);
            }
            rows.put(json);
        }
        return rows;
    }

    private static long count(String sql) {
        return Long.parseLong(value(query(sql)));
    }

    private static JSONObject setting(String name) {
        String json = value(query("SELECT \"SETTING_VALUE\" FROM \"DCProductSettings\" WHERE \"SETTING_NAME\" = ?", name));
        return json == null ? null : new JSONObject(json);
    }

    private static JSONObject saveSetting(String name, JSONObject value) {
        update("INSERT INTO \"DCProductSettings\" VALUES (?, ?) ON CONFLICT (\"SETTING_NAME\") DO UPDATE SET \"SETTING_VALUE\" = EXCLUDED.\"SETTING_VALUE\"", name, value.toString());
        return value;
    }

    /** DC's product details and ports (conf/dc-product.conf). */
    private static Properties product() throws Exception {
        return FileAccessUtil.readProperties(SyMUtil.getInstallationDir() + "/conf/dc-product.conf");
    }

    /** Query parameters plus the body: a JSON object or a form. */
    private JSONObject params(String body) {
        JSONObject params = new JSONObject();
        uriInfo.getQueryParameters().forEach((k, v) -> params.put(k, v.get(0)));
        if (body != null && body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            json.keySet().forEach(k -> params.put(k, json.get(k)));
        } else if (body != null && !body.isBlank()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String error(long code, String message) {
        return new JSONObject().put("errorCode", code).put("errorMsg", message).toString();
    }

    /** Ids of a "[1, 2]" text, a JSON array or a single value. */
    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        for (String id : String.valueOf(value == null ? "" : value).replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    /** Of the resources the query lists, the given ones, or all others when inverse. */
    private static List<Long> targets(String sql, List<Long> given, boolean inverse) {
        List<Long> targets = new ArrayList<>();
        query(sql).forEach(row -> targets.add((Long) row[0]));
        if (inverse) {
            targets.removeAll(given);
        } else {
            targets.retainAll(given);
        }
        return targets;
    }

    private static long managedComputers() {
        return count("SELECT count(*) FROM \"ManagedComputer\" WHERE \"MANAGED_STATUS\" = 22");
    }

    private static long managedMobileDevices() {
        return count("SELECT count(*) FROM \"ManagedDevice\" WHERE \"MANAGED_STATUS\" = 2");
    }

    // ---------------------------------------------------------------- product information

    @GET
    @Path("buildVersion")
    public String buildVersion() throws Exception {
        Properties p = product();
        return new JSONObject().put("productName", p.getProperty("product_name")).put("productVersion", p.getProperty("product_version"))
                .put("buildNumber", Long.parseLong(p.getProperty("build_number"))).toString();
    }

    @GET
    @Path("productProperties")
    public String productProperties() throws Exception {
        Properties p = product();
        LicenseProvider licence = LicenseProvider.getInstance();
        JSONObject props = new JSONObject().put("productName", p.getProperty("product_name")).put("displayName", p.getProperty("display_name"))
                .put("productVersion", p.getProperty("product_version")).put("productCode", p.getProperty("product_code"))
                .put("licenseType", licence.getLicenseType()).put("productType", licence.getProductType())
                .put("customerCount", count("SELECT count(*) FROM \"CustomerInfo\""));
        return new JSONObject().put("productProperties", props).toString();
    }

    @GET
    @Path("customers")
    public String customers() {
        return rows("SELECT \"CUSTOMER_ID\", \"CUSTOMER_NAME\" FROM \"CustomerInfo\" ORDER BY 1", "customerId", "customerName").toString();
    }

    @GET
    @Path("liveChat/customerInfo")
    public String liveChatCustomerInfo() throws Exception {
        return new JSONObject().put("buildNumber", product().getProperty("build_number")).put("licenseType", LicenseProvider.getInstance().getLicenseType())
                .put("customerCount", count("SELECT count(*) FROM \"CustomerInfo\"")).put("technicianCount", count("SELECT count(*) FROM \"AaaLogin\""))
                .put("managedComputers", managedComputers()).put("managedMobileDevices", managedMobileDevices()).toString();
    }

    @GET
    @Path("productMeta")
    public String productMeta() throws Exception {
        Properties p = product();
        String installed = SyMUtil.getInstallationProperty("it");
        return new JSONObject().put("productName", p.getProperty("product_name")).put("displayName", p.getProperty("display_name"))
                .put("dcBuildNumber", p.getProperty("build_number")).put("installationTime", installed == null ? JSONObject.NULL : Long.valueOf(installed.trim()))
                .put("licenseType", LicenseProvider.getInstance().getLicenseType()).toString();
    }

    /** The sign-in settings every user of DC gets (two-factor, SAML). */
    @GET
    @Path("userMeta")
    public String userMeta() {
        JSONObject security = setting("SECURITY_SETTINGS");
        JSONObject saml = setting("SAML_SETTINGS");
        return new JSONObject().put("isTwoFactorEnabled", security != null && security.optBoolean("isTwoFactorEnabled"))
                .put("isSamlEnabled", saml != null && saml.optBoolean("isSamlEnabled", true)).toString();
    }

    // ---------------------------------------------------------------- settings

    @POST
    @Path("securitySettings")
    public String saveSecuritySettings(String body) {
        JSONObject params = params(body);
        if (params.isEmpty()) {
            return error(1112000, "No security settings to save");
        }
        JSONObject settings = setting("SECURITY_SETTINGS");
        settings = settings == null ? new JSONObject() : settings;
        for (String key : params.keySet()) {
            settings.put(key, params.get(key));
        }
        return saveSetting("SECURITY_SETTINGS", settings).toString();
    }

    @GET
    @Path("secureGatewaySettings")
    public String secureGatewaySettings() {
        JSONObject settings = setting("SECURE_GATEWAY_SETTINGS");
        settings = settings == null ? new JSONObject() : settings;
        return settings.put("isForwardingServerConfigured", "true".equalsIgnoreCase(SyMUtil.getSyMParameter("forwarding_server_config"))).toString();
    }

    @GET
    @Path("webServerPort")
    public String webServerPort() throws Exception {
        return new JSONObject().put("httpPort", request.getLocalPort()).put("httpsPort", Integer.parseInt(product().getProperty("https_port"))).toString();
    }

    @GET
    @Path("natSettings")
    public String natSettings() {
        JSONObject nat = setting("NAT_SETTINGS");
        return (nat == null ? new JSONObject().put("isNATConfigured", false) : nat.put("isNATConfigured", true)).toString();
    }

    @POST
    @Path("natSettings")
    public String saveNatSettings(String body) {
        JSONObject nat = params(body);
        String address = nat.optString("natAddress", "").trim();
        int port = nat.optInt("natHttpsPort", -1);
        if (address.isEmpty() || address.contains(" ")) {
            return error(1112002, "Enter a valid NAT address");
        }
        if (port < 1 || port > 65535) {
            return error(1112003, "Enter a valid NAT HTTPS port (1-65535)");
        }
        nat.put("natAddress", address).put("natHttpsPort", port);
        return saveSetting("NAT_SETTINGS", nat).put("isNATConfigured", true).toString();
    }

    /** Saves the SAML settings (DCProductSettings 'SAML_SETTINGS', read by SamlUtil); enabling needs the IdP's entity id and an http(s) login URL. */
    @POST
    @Path("samlSettings")
    public String saveSamlSettings(String body) {
        JSONObject saml = params(body);
        if (saml.optBoolean("isSamlEnabled", true)) {
            if (saml.optString("idpEntityId", "").isEmpty()) {
                return error(1112012, "Enter the identity provider's entity ID (issuer)");
            }
            if (!saml.optString("idpLoginUrl", "").matches("https?://\\S+")) {
                return new JSONObject(error(1112013, "Enter a valid identity provider login URL")).put("referenceURI", "#/uems/rmm/admin/saml").toString();
            }
        }
        return saveSetting("SAML_SETTINGS", saml).toString();
    }

    // ---------------------------------------------------------------- helpdesk (ServiceDesk Plus MSP) integration

    /** Checks and keeps the helpdesk server settings (the stand-in does not contact the helpdesk server). */
    @POST
    @Path("sdp/validate")
    public String validateSdp(String body) {
        JSONObject sdp = params(body);
        if (!sdp.optString("serverUrl", "").matches("https?://[^/\\s:]+(:\\d+)?(/\\S*)?")) {
            return error(110001, "Enter a valid helpdesk server URL");
        }
        if (sdp.optString("apiKey", "").isBlank()) {
            return error(110002, "Enter the helpdesk API key");
        }
        saveSetting("SDP_SETTINGS", sdp);
        return new JSONObject().put("serverStatus", "configured").put("serverUrl", sdp.getString("serverUrl")).toString();
    }

    @GET
    @Path("sdp/features")
    public String sdpFeatures() {
        if (setting("SDP_SETTINGS") == null) {
            return error(110003, "The helpdesk integration is not configured");
        }
        JSONObject features = setting("SDP_FEATURES");
        return (features == null ? new JSONObject() : features).toString();
    }

    @POST
    @Path("sdp/features")
    public String saveSdpFeatures(String body) {
        if (setting("SDP_SETTINGS") == null) {
            return error(110003, "The helpdesk integration is not configured");
        }
        return saveSetting("SDP_FEATURES", params(body)).toString();
    }

    @POST
    @Path("sdp/reset")
    public String resetSdp(String body) {
        int removed = update("DELETE FROM \"DCProductSettings\" WHERE \"SETTING_NAME\" IN ('SDP_SETTINGS', 'SDP_FEATURES')");
        return new JSONObject().put("status", "success").put("removedSettings", removed).toString();
    }

    // ---------------------------------------------------------------- endpoints

    /** Managed computers (workstation / server) and enrolled mobile devices (by platform) of the customer in X-Customer (or customer_id). */
    @GET
    @Path("deviceCountByCategory")
    public String deviceCountByCategory(@HeaderParam("X-Customer") String customer, @HeaderParam("customer_id") String customerId) {
        String id = customer != null && !customer.isEmpty() ? customer : customerId != null ? customerId : uriInfo.getQueryParameters().getFirst("customer_id");
        if (id == null || !id.matches("\\d+")) {
            return error(400, "Customer ID is required");
        }
        JSONObject counts = new JSONObject();
        query("SELECT CASE WHEN mc.\"RESOURCE_ID\" IS NOT NULL THEN (CASE WHEN mc.\"OS_NAME\" ILIKE '%server%' THEN 'Server' ELSE 'Workstation' END)"
                + " WHEN md.\"PLATFORM_TYPE\" = 1 THEN 'iOS' WHEN md.\"PLATFORM_TYPE\" = 2 THEN 'Android' ELSE 'Other Mobile' END, count(*)"
                + " FROM \"Resource\" r LEFT JOIN \"ManagedComputer\" mc ON mc.\"RESOURCE_ID\" = r.\"RESOURCE_ID\" AND mc.\"MANAGED_STATUS\" = 22"
                + " LEFT JOIN \"ManagedDevice\" md ON md.\"RESOURCE_ID\" = r.\"RESOURCE_ID\" AND md.\"MANAGED_STATUS\" = 2"
                + " WHERE r.\"CUSTOMER_ID\" = ? AND (mc.\"RESOURCE_ID\" IS NOT NULL OR md.\"RESOURCE_ID\" IS NOT NULL) GROUP BY 1", Long.valueOf(id))
                .forEach(row -> counts.put((String) row[0], row[1]));
        return counts.toString();
    }

    /** Per customer name: managed computers (MANAGED_STATUS 22) and enrolled mobile devices (MANAGED_STATUS 2). */
    @GET
    @Path("managedEndpointsCount")
    public String managedEndpointsCount() {
        String sql = "SELECT c.\"CUSTOMER_NAME\", count(m.\"RESOURCE_ID\") FROM \"CustomerInfo\" c LEFT JOIN \"Resource\" r ON r.\"CUSTOMER_ID\" = c.\"CUSTOMER_ID\""
                + " LEFT JOIN \"%s\" m ON m.\"RESOURCE_ID\" = r.\"RESOURCE_ID\" AND m.\"MANAGED_STATUS\" = %d GROUP BY 1 ORDER BY 1";
        return new JSONObject().put("managedComputerCount", rows(String.format(sql, "ManagedComputer", 22), "customerName", "count"))
                .put("managedDeviceCount", rows(String.format(sql, "ManagedDevice", 2), "customerName", "count")).toString();
    }

    /** Deletes the given computers (inverse: all others; deleteAll: all) with their agent, remote office and group rows; status false when one is unknown. */
    @POST
    @Path("computers/delete")
    public String deleteComputers(String body) {
        JSONObject params = params(body);
        List<Long> given = ids(params.opt("computerIDs"));
        boolean inverse = params.optBoolean("inverse") || params.optBoolean("deleteAll");
        List<Long> targets = targets(COMPUTERS, given, inverse);
        for (Long id : targets) {
            for (String table : new String[]{"ManagedComputer", "AgentContact", "BranchMemberResourceRel", "DisServerDetails", "Resource"}) {
                update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = ?", id);
            }
            update("DELETE FROM \"CustomGroupMemberRel\" WHERE \"MEMBER_RESOURCE_ID\" = ?", id);
        }
        return new JSONObject().put("status", inverse || targets.containsAll(given)).toString();
    }

    /** Deletes the given mobile devices (inverse: all others); ids that are no mobile device go to the failure list. */
    @POST
    @Path("mdm/devices/delete")
    public String deleteMobileDevices(String body) {
        JSONObject params = params(body);
        List<Long> given = ids(params.opt("device_ids"));
        boolean inverse = params.optBoolean("inverse");
        List<Long> targets = targets(MOBILE_DEVICES, given, inverse);
        for (Long id : targets) {
            for (String table : new String[]{"ManagedDevice", "AgentContact", "Resource"}) {
                update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = ?", id);
            }
        }
        JSONArray failures = new JSONArray();
        given.stream().filter(id -> !inverse && !targets.contains(id)).forEach(id -> failures.put(new JSONObject().put("device_id", id).put("error", "No such mobile device")));
        return new JSONObject().put("successlist", new JSONArray(targets)).put("failurelist", failures).toString();
    }

    // ---------------------------------------------------------------- licence and sign-out

    @GET
    @Path("license")
    public String licenseDetails() {
        LicenseProvider licence = LicenseProvider.getInstance();
        return new JSONObject().put("licenseType", licence.getLicenseType()).put("productType", licence.getProductType())
                .put("licenseVersion", licence.getLicenseVersion()).put("userName", licence.getUserName())
                .put("technicians", count("SELECT count(*) FROM \"AaaLogin\""))
                .put("managedComputers", managedComputers()).put("managedMobileDevices", managedMobileDevices()).toString();
    }

    /** Stands in for the licence server check: a licence is never accepted. */
    @POST
    @Path("license/upgrade")
    public String upgradeLicense(String body) {
        JSONObject answer = params(body).has("fileID")
                ? new JSONObject(error(200212, "The licence file could not be verified: licences are verified by the licence server, which this stand-in does not reach"))
                : new JSONObject(error(200206, "No licence file given"));
        return answer.put("licenseUpgradeStatus", false).toString();
    }

    /** Records that every user is signed out of DC (SyMParameter SINGLE_SIGNOUT_ALL_TIME); the host's sessions themselves belong to the launcher. */
    @POST
    @Path("singleSignOutAll")
    public String singleSignOutAll(String body) throws Exception {
        long now = System.currentTimeMillis();
        SyMUtil.updateSyMParameter("SINGLE_SIGNOUT_ALL_TIME", String.valueOf(now));
        return new JSONObject().put("status", "success").put("signOutTime", now).toString();
    }
}
