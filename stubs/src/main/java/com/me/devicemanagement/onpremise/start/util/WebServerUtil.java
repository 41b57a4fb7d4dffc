// Stand-in for the maker's web-server util (not the real framework): the launcher's web server on localhost, general_properties.conf and the maintenance page.
package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class WebServerUtil {
    public static final String MAINTENANCE_MODE_FILE = "maintenance_mode.html";
    private static final Logger LOGGER = Logger.getLogger("ServerTroubleshooterLogger");

    private static String generalProperty(String key, String def) {
        return ServerTroubleshooterUtil.getProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "general_properties.conf")
                .getProperty(key, def);
    }

    public static String getProductUrl() { return generalProperty("producturl", null); }

    public static String getUploadLogsUrl() { return generalProperty("uploadlogsurl", null); }

    public static String getWebServerName() throws Exception { return generalProperty("webserver", "jetty"); }

    /** The web server is the launcher's own; it is up when its port answers. */
    public static boolean startWebServer(String serverHome) throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", getAvailablePort()), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void generateHtmlRedirectionFile(String title, String heading, String unreachableMsg, String solution, String solutionDetails,
            String solutionHeading, String contactSupportMsg) throws Exception {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>\n<body>\n<h1>" + heading
                + "</h1>\n<p>" + unreachableMsg + "</p>\n<h2>" + solutionHeading + "</h2>\n<p>" + solution + "</p>\n<p>" + solutionDetails
                + "</p>\n<p>" + contactSupportMsg + "</p>\n</body></html>\n";
        Files.writeString(Paths.get(getServerHomeCanonicalPath(), MAINTENANCE_MODE_FILE), html);
    }

    public static String getServerHomeCanonicalPath() throws Exception {
        return new File(System.getProperty("server.home")).getCanonicalPath();
    }

    public static String getServerProtocol() throws Exception { return "http"; }

    public static String getMachineName() throws Exception { return "localhost"; }

    public static int getAvailablePort() throws Exception { return Integer.getInteger("rmm.port", 8020); }

    /** Headless stand-in: no desktop browser to open, the page address is logged. */
    public static void openBrowserUsingDCWinutil(String url) throws Exception {
        LOGGER.info("Server troubleshooter page: " + url);
    }
}
