package com.me.dc.common.api.utils;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class I18N {
    public static String getMsg(String key, Object[] args) throws Exception { return null; }
}
