package com.me.devicemanagement.framework.server.license;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class LicenseListenerHandler {
    public static LicenseListenerHandler getInstance() { return null; }
    public void invokeLicenseChangedListeners(LicenseEvent event) {}
}
