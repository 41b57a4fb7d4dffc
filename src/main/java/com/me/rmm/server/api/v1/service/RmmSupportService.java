package com.me.rmm.server.api.v1.service;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RmmSupportService {
    public RmmSupportService() {}
    public Map getSupportPageDetails() { return null; }
    public List getBuildHistory() throws Exception { return null; }
}
