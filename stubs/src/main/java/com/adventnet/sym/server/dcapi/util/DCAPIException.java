package com.adventnet.sym.server.dcapi.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCAPIException extends Exception {
    public DCAPIException(int errorCode) {}
    public DCAPIException(String message) {}
    public DCAPIException(String message, Throwable cause) {}
}
