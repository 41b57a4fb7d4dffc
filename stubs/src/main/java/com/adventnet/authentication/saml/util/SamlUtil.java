package com.adventnet.authentication.saml.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SamlUtil {
    public static boolean isSamlEnabled() throws Exception { return false; }
    public static Object getSamlSettings() throws Exception { return null; }
}
