package com.me.devicemanagement.onpremise.server.authentication;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DMOnPremiseUserHandler {
    public static void deleteDCUsersExceptCurrent(long loginId) throws Exception {}
}
