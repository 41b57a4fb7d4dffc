package com.me.rmm.ads.api;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RestAPI {
    public RestAPI() {}
    public Object execute(Long apiId, Properties params) throws Exception { return null; }
    public Object execute(Long productId, Long apiId, Properties params, Properties headers) throws Exception { return null; }
    public Object execute(Long productId, Long apiId, Properties params, Properties headers, boolean flag) throws Exception { return null; }
    public Object execute(Long productId, String apiName, Properties params, Properties headers) throws Exception { return null; }
    public Object execute(Long productId, Long apiId, String body, Properties queryParams, Properties headers) throws Exception { return null; }
    public Object execute(Long productId, Long apiId, Properties params, Properties headers, Map<String, List<File>> files, String boundary) throws Exception { return null; }
    public Object execute(Long productId, String apiName, Properties params, Properties headers, String fileParamName, File file, String boundary) throws Exception { return null; }
    public Object getResponseObject() { return null; }
    public JSONObject getResponseJSON() { return null; }
}
