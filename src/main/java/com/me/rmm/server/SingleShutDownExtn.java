package com.me.rmm.server;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SingleShutDownExtn {
    public SingleShutDownExtn() {}
    public void stopServer() throws Exception {}
}
