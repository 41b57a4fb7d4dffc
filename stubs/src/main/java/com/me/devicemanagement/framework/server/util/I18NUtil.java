package com.me.devicemanagement.framework.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class I18NUtil {
    public static Locale getDefaultLocale() throws Exception { return null; }
}
