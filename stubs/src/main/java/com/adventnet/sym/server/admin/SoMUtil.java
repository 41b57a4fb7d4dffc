package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SoMUtil {
    public static Long getRequestCustomerId(String customerIdHeader) { return null; }
    public static SoMUtil getInstance() { return null; }
    public Integer getManagedComputersCount(Object arg0, int status, Criteria criteria, Join join) throws Exception { return null; }
}
