package com.me.devicemanagement.framework.webclient.graphs.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class GraphUtil {
    public static GraphUtil getInstance() { return null; }
    public String getColorFromColorMap(int index) { return null; }
}
