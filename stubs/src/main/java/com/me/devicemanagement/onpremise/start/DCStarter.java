// Stand-in for the host management server's start-up (not the real DC): lays out the server home, loads the SQL data, serves the project on Jetty/Jersey and starts/stops the RMM services.
package com.me.devicemanagement.onpremise.start;

import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.onpremise.start.host.HostEntryPoints;
import com.me.devicemanagement.onpremise.start.host.HostFilters;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.rmm.ads.servlet.RmmCheckProductIntegration;
import com.me.rmm.common.servlet.RmmSamlResponseExtendedServlet;
import com.me.rmm.util.RMMService;
import com.me.rmm.util.RMMStartService;

import java.io.File;
import java.nio.file.*;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;
import org.json.JSONObject;

public class DCStarter {
    private static final Logger LOGGER = Logger.getLogger("RmmLogger");
    static final Class<?>[] CONTROLLERS = {
        com.me.rmm.common.api.v1.controller.CommonController.class,
        com.me.rmm.server.api.v1.controller.RmmAdminController.class,
        com.me.rmm.server.api.v1.controller.RemoteOfficeController.class,
        com.me.rmm.server.api.v1.controller.RmmCustomerController.class,
        com.me.rmm.server.api.v1.controller.RmmIntegrationController.class,
        com.me.rmm.server.api.v1.controller.RmmSupportController.class,
        com.me.rmm.server.api.v1.controller.RoleManagementController.class,
        com.me.rmm.license.api.v1.controller.EndpointsController.class,
        com.me.rmm.license.api.v1.controller.RMMLicenseController.class,
        HostEntryPoints.class };
    public static final String SAML_PATH = "/rmmSamlResponse";
    public static final String CHECK_INTEGRATION_PATH = "/rmmCheckProductIntegration";
    private static Server server;
    private static RMMStartService startService;
    private static RMMService rmmService;
    private static Thread shutdownHook;

    public static void main(String[] args) throws Exception {
        startHost();
        LOGGER.info("Host started on port " + port() + "; stop with Ctrl-C");
        server.join();
    }

    public static synchronized void startHost() {
        if (server != null) {
            return;
        }
        try {
            Path home = prepareServerHome();
            Set<String> existing = existingTables();
            loadSql(home.resolve("conf/sql"), existing);
            loadSql(home.resolve("conf/RMM/sql"), existing);
            server = serve();
            startService = new RMMStartService();
            startService.create(null);
            startService.start();
            rmmService = new RMMService();
            rmmService.create(null);
            rmmService.start();
            shutdownHook = new Thread(DCStarter::stopHost, "HostShutdown");
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        } catch (Exception e) {
            throw new IllegalStateException("Host start failed", e);
        }
    }

    public static synchronized void stopHost() {
        if (server == null) {
            return;
        }
        for (com.adventnet.mfw.service.Service s : new com.adventnet.mfw.service.Service[] { rmmService, startService }) {
            try {
                s.stop();
                s.destroy();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Stopping " + s.getClass().getSimpleName() + " failed", e);
            }
        }
        try {
            server.stop();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Stopping the web server failed", e);
        }
        server = null;
        try {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException alreadyShuttingDown) {
            // called from the hook itself
        }
    }

    static int port() {
        return Integer.getInteger("rmm.port", 8020);
    }

    /** server.home/conf = repo conf/ + stubs/conf/; MonitoringCentral beside it with conf/classpath; install.conf once. */
    public static Path prepareServerHome() throws Exception {
        Path repo = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        if (System.getProperty("server.home") == null) {
            System.setProperty("server.home", repo.resolve("target/home/server").toString());
        }
        Path home = Paths.get(System.getProperty("server.home")).toAbsolutePath();
        copyTree(repo.resolve("conf"), home.resolve("conf"));
        copyTree(repo.resolve("stubs/conf"), home.resolve("conf"));
        Path monitoring = home.resolve("../MonitoringCentral").normalize();
        copyTree(repo.resolve("stubs/MonitoringCentral"), monitoring, "conf/opm-data.json");
        Files.createDirectories(monitoring.resolve("conf"));
        StringJoiner classpath = new StringJoiner(File.pathSeparator);
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.add(Paths.get(entry).toAbsolutePath().toString());
        }
        Files.writeString(monitoring.resolve("conf/classpath"), classpath.toString());
        Path install = home.resolve("conf/install.conf");
        if (!Files.exists(install)) {
            Files.writeString(install, "it=" + System.currentTimeMillis() + "\n");
        }
        return home;
    }

    /** Copies the tree over the target; the files named in keep (relative paths) stay as they are once there. */
    private static void copyTree(Path from, Path to, String... keep) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target) || !Arrays.asList(keep).contains(from.relativize(p).toString())) {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /**
     * Runs every *.sql of the folder in file-name order, statement by statement (';' at line end): missing tables are created, and
     * the first rows go only into the tables that did not exist before the start (existing), as the installer puts them in once.
     */
    static void loadSql(Path dir, Set<String> existing) throws Exception {
        if (!Files.isDirectory(dir)) {
            return;
        }
        Properties db = RemoteDBAccessUtil.getDBProps();
        try (Stream<Path> files = Files.list(dir);
             Connection con = DriverManager.getConnection(db.getProperty("url"), db.getProperty("username"), db.getProperty("password"));
             Statement st = con.createStatement()) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".sql")).sorted()::iterator) {
                for (String sql : Files.readString(file).split(";[ \\t]*\\r?(\\n|$)")) {
                    String statement = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
                    if (!statement.isBlank() && !existing.contains(statement.replaceFirst("(?s)^INSERT INTO \"(\\w+)\".*", "$1"))) {
                        st.execute(sql);
                    }
                }
                LOGGER.info("Loaded " + file);
            }
        }
    }

    static Set<String> existingTables() throws Exception {
        Set<String> tables = new HashSet<>();
        try (Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
             java.sql.ResultSet rs = con.getMetaData().getTables(null, "public", "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    private static Server serve() throws Exception {
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/");
        ResourceConfig api = new ResourceConfig(CONTROLLERS)
                .register(JacksonFeature.class).register(RolesAllowedDynamicFeature.class)
                .register(HostFilters.JsonConfig.class).register(HostFilters.ErrorMapper.class)
                .register(HostFilters.CustomerFilter.class);
        ServletHolder apiHolder = new ServletHolder(new ServletContainer(api));
        apiHolder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        ctx.addServlet(apiHolder, "/api/1.4/*");
        ResourceConfig dcApi = new ResourceConfig().packages("com.me.standin.dc")
                .register(JacksonFeature.class).register(HostFilters.JsonConfig.class)
                .register(HostFilters.ErrorMapper.class).register(HostFilters.CustomerFilter.class);
        ctx.addServlet(new ServletHolder(new ServletContainer(dcApi)), "/dcapi/*");
        ctx.addServlet(new ServletHolder(new RmmSamlResponseExtendedServlet()), SAML_PATH);
        ctx.addServlet(new ServletHolder(new RmmCheckProductIntegration()), CHECK_INTEGRATION_PATH);
        ctx.addServlet(new ServletHolder(new LoginPage()), "/configurations");
        ctx.addServlet(new ServletHolder(new MaintenancePage()), "");
        ctx.addFilter(new FilterHolder(new HostFilters.SignIn(true)), "/api/1.4/*", EnumSet.of(DispatcherType.REQUEST));
        ctx.addFilter(new FilterHolder(new HostFilters.SignIn(false)), SAML_PATH, EnumSet.of(DispatcherType.REQUEST));
        Server jetty = new Server(port());
        jetty.setHandler(ctx);
        jetty.start();
        return jetty;
    }

    /** Stand-in for the host's login page: shows the sign-in state kept in the session (SAML outcome). */
    static class LoginPage extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
            JSONObject state = new JSONObject();
            HttpSession session = req.getSession(false);
            if (session != null) {
                for (String name : Collections.list(session.getAttributeNames())) {
                    state.put(name, String.valueOf(session.getAttribute(name)));
                }
            }
            resp.setContentType("application/json");
            resp.getWriter().print(state);
        }
    }

    /** The host's root page: the server troubleshooter's maintenance page while it exists, else 404. */
    static class MaintenancePage extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
            Path page = Paths.get(System.getProperty("server.home"), WebServerUtil.MAINTENANCE_MODE_FILE);
            if (!Files.isRegularFile(page)) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            resp.setContentType("text/html;charset=UTF-8");
            resp.getOutputStream().write(Files.readAllBytes(page));
        }
    }

    public static DCStarter.StartupStatusNotifier getStartupStatusNotifier() { return null; }
    public static class StartupStatusNotifier { public boolean isStatusNotifierRunning() { return false; } public void removeStatusNotifier(String url) {} }
}
