package com.me.devicemanagement.onpremise.start;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCStarter {
    public static DCStarter.StartupStatusNotifier getStartupStatusNotifier() { return null; }
    public static class StartupStatusNotifier { public boolean isStatusNotifierRunning() { return false; } public void removeStatusNotifier(String url) {} }
}
