package com.me.rmm.license.task;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RMMGlobalTask {
    public RMMGlobalTask() {}
}
