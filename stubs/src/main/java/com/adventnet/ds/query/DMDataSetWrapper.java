package com.adventnet.ds.query;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DMDataSetWrapper {
    public static DMDataSetWrapper executeQuery(SelectQuery query) throws Exception { return null; }
    public boolean next() throws Exception { return false; }
    public Object getValue(String columnAlias) throws Exception { return null; }
}
