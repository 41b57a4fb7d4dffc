package com.manageengine.ads.fw.util.jumpto;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class JumpToHandler {
    public static JSONObject getProductSettings(String productName, Object arg1, boolean arg2, boolean arg3, boolean arg4) throws Exception { return null; }
    public static JSONObject getProductSettingsWOPC() throws Exception { return null; }
    public static JSONObject getProductSettingsWOC(Object arg0) throws Exception { return null; }
    public static boolean testConnection(String url, int timeoutMillis) throws Exception { return false; }
}
