package com.me.devicemanagement.framework.server.factory;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ApiFactoryProvider {
    public static ApiFactoryProvider.CacheAccessAPI getCacheAccessAPI() { return null; }
    public static class CacheAccessAPI { public void putCache(String key, Object value) {} }
    public static ApiFactoryProvider.AuthUtilAccessAPI getAuthUtilAccessAPI() { return null; }
    public static class AuthUtilAccessAPI { public Long getLoginID() { return null; } public Long getUserID() { return null; } public String getLoginName() { return null; } }
    public static ApiFactoryProvider.FileAccessAPI getFileAccessAPI() { return null; }
    public static class FileAccessAPI { public void deleteFile(String path) {} }
}
