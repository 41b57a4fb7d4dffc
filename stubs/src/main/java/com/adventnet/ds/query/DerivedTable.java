package com.adventnet.ds.query;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DerivedTable extends Table {
    public DerivedTable(String alias, Query subQuery) { super(alias); }
}
