package com.adventnet.tools.prevalent;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Details {
    public Properties getComponentProperties(String componentName) { return null; }
}
