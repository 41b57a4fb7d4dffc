package com.adventnet.client.view.web;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ViewContext {
    public HttpServletRequest getRequest() { return null; }
}
