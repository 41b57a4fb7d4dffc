package com.adventnet.sym.webclient.graphs.data;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class PatchGraphDataProducerImpl {
    public PatchGraphDataProducerImpl() {}
    public HashMap<String, Long> getGraphValues(String graphName, HashMap params) throws Exception { return null; }
}
