package com.me.devicemanagement.framework.server.task;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class GlobalTaskHandler {
    public static GlobalTaskHandler getInstance() { return null; }
    public void addGlobalTaskListener(Object listener) {}
}
