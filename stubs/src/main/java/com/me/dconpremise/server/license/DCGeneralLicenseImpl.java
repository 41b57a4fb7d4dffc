package com.me.dconpremise.server.license;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCGeneralLicenseImpl {
    public DCGeneralLicenseImpl() {}
    public Properties getModuleProperties(String moduleName) { return null; }
    public Boolean isFwsEnabled() { return null; }
    public boolean isFreeEditionForwardRequired() { return false; }
    public Boolean isLanguagePackEnabled() { return null; }
    public Boolean isFosEnabled() { return null; }
}
