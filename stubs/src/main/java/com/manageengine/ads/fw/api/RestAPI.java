package com.manageengine.ads.fw.api;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RestAPI {
    public RestAPI() {}
    public Object execute(Long productId, String apiName) throws Exception { return null; }
    public String getResponseText() { return null; }
    public Object getResponseJSON() { return null; }
}
