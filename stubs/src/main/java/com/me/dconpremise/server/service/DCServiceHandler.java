package com.me.dconpremise.server.service;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCServiceHandler {
    public static Locale getLocaleFromInstallShieldSetup() throws Exception { return null; }
}
