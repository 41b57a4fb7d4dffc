package com.me.devicemanagement.onpremise.server.creator;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CreatorDataPost {
    public static Properties getProxyProps(String url) throws Exception { return null; }
    public static JSONObject getCreatorResponse(String url, Properties proxy, JSONObject body) throws Exception { return null; }
}
