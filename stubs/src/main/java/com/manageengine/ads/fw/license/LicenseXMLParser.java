package com.manageengine.ads.fw.license;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class LicenseXMLParser {
    public boolean isComponentPresent(String componentName) { return false; }
    public String getComponentLicense(String componentName) { return null; }
}
