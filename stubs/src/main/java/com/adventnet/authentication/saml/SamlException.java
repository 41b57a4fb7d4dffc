package com.adventnet.authentication.saml;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SamlException extends Exception {
    public String getErrorCode() { return null; }
}
