package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Column {
    public Column(String tableName, String columnName) {}
    public static Column getColumn(String tableName, String columnName) { return null; }
    public static Column getColumn(String tableName, String columnName, String alias) { return null; }
    public static Column createOperation(Operation.operationType type, Column left, Column right) { return null; }
    public Column count() { return null; }
    public void setColumnAlias(String alias) {}
    public void setDataType(String type) {}
    public void setDefinition(ColumnDefinition definition) {}
}
