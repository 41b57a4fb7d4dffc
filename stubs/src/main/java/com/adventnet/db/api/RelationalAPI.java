package com.adventnet.db.api;

import com.adventnet.ds.query.UpdateQuery;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RelationalAPI {
    public static RelationalAPI getInstance() { return null; }
    public String getUpdateSQL(UpdateQuery query) throws Exception { return null; }
}
