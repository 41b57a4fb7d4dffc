package com.me.dc.common.api.utils;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCAPIException extends Exception {
    public DCAPIException(Response.Status status, Long errorCode, String messageKey, String[] args) {}
    public DCAPIException(Response.Status status, String referenceURI, Long errorCode, String message, String[] args) {}
    public DCAPIException(Long errorCode, String message, String[] args) {}
    public DCAPIException(Exception cause) {}
    public DCAPIException(Response.Status status, Long errorCode, String messageKey) {}
    public DCAPIException(Long errorCode, String message) {}
}
