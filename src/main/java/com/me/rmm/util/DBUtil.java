package com.me.rmm.util;

import com.adventnet.ds.query.Criteria;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DBUtil {
    public static Object getColumnValue(String tableName, String columnName, Criteria criteria) throws Exception { return null; }
}
