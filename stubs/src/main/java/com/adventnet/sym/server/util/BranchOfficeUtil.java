package com.adventnet.sym.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class BranchOfficeUtil {
    public static void createDefaultRO(Long customerId, Properties customerInfo) {}
}
