package com.manageengine.ads.fw.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CommonUtil {
    public static Long getParentProductId() { return null; }
    public static String getProductTagName(Long productId) { return null; }
}
