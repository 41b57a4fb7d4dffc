package com.me.rmm.util;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtil {

    // nested objects come back as HashMap, nested arrays as ArrayList, JSON null as null
    public static Map jsonObjectToMap(JSONObject json) {
        return json.toMap();
    }

    public static List jsonArrayToList(JSONArray array) {
        return array.toList();
    }

    public static JSONObject mapToJSONObject(Map map) {
        return new JSONObject(map);
    }
}
