package com.me.dc.database.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RemoteDBAccessUtil {
    public static Properties getDBProps() { return null; }
}
