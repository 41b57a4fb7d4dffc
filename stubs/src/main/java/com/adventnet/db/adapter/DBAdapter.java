package com.adventnet.db.adapter;

import com.adventnet.ds.query.Column;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface DBAdapter {
    void initialize(Properties props) throws Exception;
    DBAdapter.SQLGenerator getSQLGenerator();
    public static class SQLGenerator { public String getDBSpecificDecryptionString(Column column, String columnSql) { return null; } public String getDBSpecificColumnName(String name) { return null; } public String getDBSpecificTableName(String name) { return null; } }
}
