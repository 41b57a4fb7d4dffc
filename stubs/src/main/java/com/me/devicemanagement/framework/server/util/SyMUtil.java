package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.Persistence;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SyMUtil {
    public static String getInstallationDir() throws Exception { return null; }
    public static String getUserParameter(Long userID, String name) throws Exception { return null; }
    public static void updateUserParameter(Long userID, String name, String value) throws Exception {}
    public static String getSyMParameter(String name) { return null; }
    public static void updateSyMParameter(String name, String value) throws Exception {}
    public static String getInstallationProperty(String name) throws Exception { return null; }
    public static Persistence getPersistence() { return null; }
    public static Properties getLocalesProperties() { return null; }
    public static Long getCurrentTimeInMillis() { return null; }
}
