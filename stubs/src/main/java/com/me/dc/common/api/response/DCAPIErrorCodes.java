package com.me.dc.common.api.response;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCAPIErrorCodes {
    public static final long INTERNAL_ERROR = 0L;
    public static final long INVALID_LICENSE = 0L;
    public static final long INSUFFICIENT_DATA = 0L;
}
