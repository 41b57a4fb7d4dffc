package com.me.rmm.license.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class FreeEditionHandler {
    public static FreeEditionHandler getInstance() { return null; }
    public int getFreeEditionEndpoints() { return 0; }
    public int getFreeEditionComputers() { return 0; }
    public int getFreeEditionMonitoringEndpoints() { return 0; }
    public int getFreeEditionUsers() { return 0; }
}
