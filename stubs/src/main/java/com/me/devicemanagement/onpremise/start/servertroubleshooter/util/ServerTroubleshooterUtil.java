package com.me.devicemanagement.onpremise.start.servertroubleshooter.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ServerTroubleshooterUtil {
    public static ServerTroubleshooterUtil getInstance() { return null; }
    public static Properties getProperties(String fileName) { return null; }
    public String getString(String key, Object arg1) throws Exception { return null; }
    public void getDBPropertiesFromFile() throws Exception {}
    public String getValue(String pattern, Object[] args) throws Exception { return null; }
    public static void copyDebuggerLogs(String confDir) {}
    public static void copyFilesToLog(String file, String name) {}
}
