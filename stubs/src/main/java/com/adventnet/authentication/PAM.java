package com.adventnet.authentication;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class PAM {
    public static final String DOMAINNAME = "DOMAINNAME";
}
