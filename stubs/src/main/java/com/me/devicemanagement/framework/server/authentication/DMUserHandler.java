package com.me.devicemanagement.framework.server.authentication;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DMUserHandler {
    public static int getUsersCountWithLogin() { return 0; }
    public static String getUserName(Long loginId) throws Exception { return null; }
    public static String getUserNameFromUserID(Long userID) throws Exception { return null; }
    public static Boolean isUserInRole(Long loginId, String role) throws Exception { return null; }
    public static Boolean isUserInAdminRole(Long loginId) throws Exception { return null; }
}
