package com.me.rmm.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RMMServerBuildHistoryProvider {
    public static RMMServerBuildHistoryProvider getInstance() { return null; }
    public void updateServerStartup() throws Exception {}
}
