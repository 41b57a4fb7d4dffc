package com.me.devicemanagement.framework.server.fileaccess;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class FileAccessUtil {
    public static Properties readProperties(String fileName) throws Exception { return null; }
}
