package com.me.rmm.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CommonUtil {
    public static Map jsonObjectToMap(JSONObject json) { return null; }
    public static List jsonArrayToList(JSONArray array) { return null; }
    public static JSONObject mapToJSONObject(Map map) { return null; }
}
