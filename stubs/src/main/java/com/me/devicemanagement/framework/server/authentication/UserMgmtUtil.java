package com.me.devicemanagement.framework.server.authentication;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class UserMgmtUtil {
    public static String getUserMgmtParameter(String name) throws Exception { return null; }
}
