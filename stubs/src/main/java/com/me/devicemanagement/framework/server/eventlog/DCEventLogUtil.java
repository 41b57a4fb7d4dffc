package com.me.devicemanagement.framework.server.eventlog;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCEventLogUtil {
    public static DCEventLogUtil getInstance() { return null; }
    public void addEvent(int eventId, String userName, Object arg2, String remarksKey, Object remarksArgs, boolean isI18N) throws Exception {}
    public void addEvent(int eventId, String userName, Object arg2, String remarksKey, Object remarksArgs, boolean isI18N, Object arg6) throws Exception {}
}
