package com.me.rmm.license.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RMMManagedEndpoints {
    public static RMMManagedEndpoints getInstance() { return null; }
    public Long getTotalEndpoints() { return null; }
    public Long getTotalDcEndpoints() { return null; }
    public Long getTotalMdmEndpoints() { return null; }
    public Long getTotalOpmEndpoints() { return null; }
    public Long getTotalEndpoints(String customer) { return null; }
    public Long getTotalMdmEndpoints(String customer) { return null; }
    public Long getTotalOpmEndpoints(String customer) { return null; }
    public void setEndpointsCount(int managedStatus, String productTag, List endpoints, Long endpointTypeId) {}
    public void removeUnManagedEndpointsCount(String productTag, List endpoints, Long endpointTypeId) {}
    public void updateEndpointsCount(int managedStatus, String productTag, List<Map<String, Object>> countByCustomer, Long endpointTypeId) {}
    public void setRmmEndpointEntities(List<RmmEndpointEntity> entities) {}
    public List<RmmEndpointEntity> getRmmEndpointEntities() { return null; }
}
