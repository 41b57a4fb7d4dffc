package com.me.dcop.securitysettings.api.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCSecurityEnforceImpl {
    public DCSecurityEnforceImpl() {}
    public void autoEnforcement() throws Exception {}
    public void manualEnforcement() throws Exception {}
}
