package com.me.rmm.ads;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RmmApiErrorHandling {
    public static String apiResponseCheck(Long productId, Object response) throws Exception { return null; }
}
