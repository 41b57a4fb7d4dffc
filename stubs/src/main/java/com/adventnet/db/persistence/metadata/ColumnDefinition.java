package com.adventnet.db.persistence.metadata;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ColumnDefinition {
    public ColumnDefinition() {}
    public void setColumnName(String name) {}
    public void setDataType(String type) {}
}
