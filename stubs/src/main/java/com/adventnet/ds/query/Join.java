package com.adventnet.ds.query;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Join {
    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {}
    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {}
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;
}
