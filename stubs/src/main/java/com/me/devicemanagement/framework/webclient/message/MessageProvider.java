package com.me.devicemanagement.framework.webclient.message;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class MessageProvider {
    public static MessageProvider getInstance() { return null; }
    public void unhideMessage(String messageName) throws Exception {}
}
