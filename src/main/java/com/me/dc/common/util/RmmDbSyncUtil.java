package com.me.dc.common.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RmmDbSyncUtil {
    public static void dbSyncWithSubscribers() {}
}
