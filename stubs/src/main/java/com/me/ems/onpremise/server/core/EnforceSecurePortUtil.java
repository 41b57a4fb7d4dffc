package com.me.ems.onpremise.server.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class EnforceSecurePortUtil {
    public static boolean isInsecureCommDisabled() throws Exception { return false; }
    public static void enforceInsecureComm(boolean isAutoEnforce) throws Exception {}
}
