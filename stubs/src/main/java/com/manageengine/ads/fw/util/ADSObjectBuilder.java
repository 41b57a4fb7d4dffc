package com.manageengine.ads.fw.util;

import com.manageengine.ads.fw.appspane.AppsPaneProvider;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class ADSObjectBuilder {
    public static ADSObjectBuilder getInstance() { return null; }
    public AppsPaneProvider getAppsPaneProvider() throws Exception { return null; }
}
