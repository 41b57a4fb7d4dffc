package com.me.devicemanagement.framework.webclient.graphs;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class GraphEntry {
    public GraphEntry() {}
    public void setName(String name) {}
    public void setLabel(String label) {}
    public void setValue(Long value) {}
    public void setColor(String color) {}
    public void setActionLink(String link) {}
}
