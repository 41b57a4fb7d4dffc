package com.me.rmm.license.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RMMLicenseProvider {
    public static RMMLicenseProvider getInstance() { return null; }
    public RMMLicenseAPI getRMMLicenseAPI() { return null; }
    public String getLicenseType() { return null; }
    public Properties getModuleProperties(String moduleName) { return null; }
    public boolean isFreeLicense() { return false; }
    public int getManagedEndpointsCount() { return 0; }
    public Boolean isEndpointsLicenseExceeded() { return null; }
    public Boolean isLanguagePackEnabled() { return null; }
    public Boolean isFwsEnabled() { return null; }
    public String getProductName() { return null; }
    public String getProductCategoryString() { return null; }
    public String getUserName() { return null; }
    public String getCompanyName() { return null; }
    public int getEvaluationDays() { return 0; }
    public String getProductExpiryDate() { return null; }
    public String getProductAMSExpiryDate() { return null; }
    public String getNoOfTechnicians() { return null; }
}
