package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DataAccess {
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException { return null; }
    public static void update(UpdateQuery query) throws DataAccessException {}
}
