package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class TransformerContext {
    public String getPropertyName() { return null; }
    public ViewContext getViewContext() { return null; }
    public HashMap getRenderedAttributes() { return null; }
    public Object getAssociatedPropertyValue(String name) { return null; }
}
