package com.adventnet.sym.server.util;

import com.adventnet.persistence.Persistence;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SyMUtil {
    public static String getSyMParameter(String name) { return null; }
    public static String getDefaultTimeZoneID() { return null; }
    public static Persistence getPersistence() { return null; }
    public static void updateUserParameter(Long userID, String name, String value) {}
}
