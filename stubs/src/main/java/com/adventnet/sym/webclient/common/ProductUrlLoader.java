package com.adventnet.sym.webclient.common;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ProductUrlLoader {
    public static ProductUrlLoader getInstance() { return null; }
    public String getValue(String key) { return null; }
}
