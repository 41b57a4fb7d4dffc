package com.manageengine.ads.fw.license;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class LicenseHandler {
    public LicenseHandler() {}
    public static String upgrade(JSONObject licenseJson) throws Exception { return null; }
}
