package com.adventnet.sym.server.inventory;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class InvDBUtil {
    public static InvDBUtil getInstance() { return null; }
    public HashMap<String, Long> getComputerByOSCount(String domain, Long branchId, Long customerId, Long technicianId) throws Exception { return null; }
    public HashMap<String, Long> getComputerCountByOSGraph(Long branchId, String domain, Long customGroupId, Long customerId, Long technicianId) { return null; }
}
