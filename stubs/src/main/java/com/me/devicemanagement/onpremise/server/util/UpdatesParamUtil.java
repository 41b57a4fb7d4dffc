package com.me.devicemanagement.onpremise.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class UpdatesParamUtil {
    public static String getUpdParameter(String name) { return null; }
}
