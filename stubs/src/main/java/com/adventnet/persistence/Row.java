package com.adventnet.persistence;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Row {
    public Row(String tableName) {}
    public Object get(String columnName) { return null; }
    public void set(String columnName, Object value) {}
    public String getString(String columnName) { return null; }
}
