package com.me.rmm.ads.api;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RestAPIUtil {
    public static Long getAPIId(Long productId, String apiName) throws Exception { return null; }
    public static Properties getAPIHeaders(Long apiId) throws Exception { return null; }
    public static boolean checkApiExists(Long productId, String apiName) throws Exception { return false; }
}
