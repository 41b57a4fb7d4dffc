package com.me.mdm.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CalendarUtil {
    public static CalendarUtil getInstance() { return null; }
    public Date getStartTimeOfTheDay(Long timeMillis) { return null; }
    public Date getEndTimeOfTheDay(Long timeMillis) { return null; }
}
