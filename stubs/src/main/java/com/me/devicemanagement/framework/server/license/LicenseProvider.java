package com.me.devicemanagement.framework.server.license;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class LicenseProvider {
    public static LicenseProvider getInstance() { return null; }
    public String getLicenseType() { return null; }
    public String getProductCategoryString() { return null; }
    public String getUserName() { return null; }
    public String getProductType() { return null; }
    public String getLicenseVersion() { return null; }
}
