package com.manageengine.ads.fw.util;

import com.adventnet.persistence.DataObject;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class JSONUtil {
    public static JSONArray getTableDataAsJSON(DataObject dataObject, String tableName) { return null; }
}
