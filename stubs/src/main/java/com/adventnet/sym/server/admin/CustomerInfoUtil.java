package com.adventnet.sym.server.admin;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CustomerInfoUtil {
    public static CustomerInfoUtil getInstance() { return null; }
    public Long getCustomerId() { return null; }
    public static boolean isSAS() { return false; }
}
