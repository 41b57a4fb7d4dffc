package com.me.dc.uac.api.v1.model;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCUser implements java.security.Principal {
    public String getName() { return null; }
    public Long getLoginID() { return null; }
    public Long getUserID() { return null; }
    public boolean isUserInRole(String role) { return false; }
}
