package com.me.devicemanagement.onpremise.start.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class WebServerUtil {
    public static final String MAINTENANCE_MODE_FILE = "maintenance_mode.html";
    public static String getProductUrl() { return null; }
    public static String getUploadLogsUrl() { return null; }
    public static String getWebServerName() throws Exception { return null; }
    public static boolean startWebServer(String serverHome) throws Exception { return false; }
    public static void generateHtmlRedirectionFile(String title, String heading, String unreachableMsg, String solution, String solutionDetails, String solutionHeading, String contactSupportMsg) throws Exception {}
    public static String getServerHomeCanonicalPath() throws Exception { return null; }
    public static String getServerProtocol() throws Exception { return null; }
    public static String getMachineName() throws Exception { return null; }
    public static int getAvailablePort() throws Exception { return 0; }
    public static void openBrowserUsingDCWinutil(String url) throws Exception {}
}
