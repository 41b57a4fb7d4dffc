package com.me.devicemanagement.framework.webclient.graphs.data;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class GraphDataProducer {
    public HashMap<String, String> getChartProps(String graphName, HashMap params) throws Exception { return null; }
    public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap params) throws Exception { return null; }
}
