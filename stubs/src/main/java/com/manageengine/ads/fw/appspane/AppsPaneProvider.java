package com.manageengine.ads.fw.appspane;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface AppsPaneProvider {
    JSONArray getTopPaneProducts(HttpServletRequest request) throws Exception;
}
