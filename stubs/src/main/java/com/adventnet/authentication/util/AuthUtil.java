package com.adventnet.authentication.util;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class AuthUtil {
    public static AuthUtil.UserCredential getUserCredential() { return null; }
    public static class UserCredential { public String getDomainName() { return null; } }
}
