package com.adventnet.sym.server.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class AgentSettingsUtil {
    public AgentSettingsUtil() {}
    public String getLinuxSettingsfromCache(Long customerID) { return null; }
}
