package com.me.devicemanagement.onpremise.start.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class NginxServerUtils {
    public static void generateNginxStandaloneConf(Properties props) throws Exception {}
}
