package com.me.devicemanagement.framework.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Utils {
    public static String getDate(long timeMillis) throws Exception { return null; }
    public static String getTime(Long timeMillis) { return null; }
}
