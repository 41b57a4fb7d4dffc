package com.me.ems.framework.common.api.utils;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class FileAccess {
    public FileAccess() {}
    public String getFilePath(Long fileID, long customerID, String module) throws Exception { return null; }
}
