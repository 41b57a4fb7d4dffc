package com.me.dc.common.api.response;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCAPIResponse {
    public static Response missingParamErrorResponse(String paramNames) { return null; }
    public static Response missingHeaderErrorResponse(String headerName) { return null; }
    public static Response dcErrorResponse(Response.Status status, long errorCode, String message, String[] args) { return null; }
}
