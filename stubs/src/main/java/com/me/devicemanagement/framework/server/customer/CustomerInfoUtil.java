package com.me.devicemanagement.framework.server.customer;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CustomerInfoUtil {
    public static CustomerInfoUtil getInstance() { return null; }
    public String getCustomerName(Long customerID) throws Exception { return null; }
    public Long getCustomerId(String customerName) { return null; }
    public Long getCustomerId() { return null; }
}
