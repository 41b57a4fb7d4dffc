package com.adventnet.authentication.saml;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class Auth {
    public Auth(Object samlSettings, HttpServletRequest request, HttpServletResponse response) throws Exception {}
    public void processResponse() throws Exception {}
    public boolean isAuthenticated() { return false; }
    public String getNameId() { return null; }
}
