package com.adventnet.sym.webclient.admin.som;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ReplicationPolicyUtil {
    public static void addDefaultReplicationpolicy(Long customerId, Object arg1) {}
}
