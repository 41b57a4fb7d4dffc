package com.adventnet.ds.query;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Criteria {
    public Criteria(Column column, Object value, int comparator) {}
    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {}
    public Criteria and(Criteria other) { return null; }
}
