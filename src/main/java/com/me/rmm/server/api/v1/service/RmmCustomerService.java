package com.me.rmm.server.api.v1.service;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RmmCustomerService {
    public RmmCustomerService() {}
    public Map getCustomerSummary(Long customerID) { return null; }
}
