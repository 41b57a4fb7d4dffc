package com.me.rmm.license.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RmmEndpointEntity {
    public RmmEndpointEntity(String customerName) {}
    public void setDcEndpointsCount(Long count) {}
    public void setMdmEndpointsCount(Long count) {}
    public void setOpmEndpointsCount(Long count) {}
    public String getCustomerName() { return null; }
    public Long getDcEndpointsCount() { return null; }
    public Long getMdmEndpointsCount() { return null; }
    public Long getOpmEndpointsCount() { return null; }
}
