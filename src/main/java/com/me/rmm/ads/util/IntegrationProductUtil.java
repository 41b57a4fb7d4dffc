package com.me.rmm.ads.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class IntegrationProductUtil {
    public IntegrationProductUtil() {}
    public JSONObject initProductSettingsUpdate(JSONObject productSettings) throws Exception { return null; }
}
