package com.me.rmm.server.api.v1.service;

import com.me.dc.uac.api.v1.model.DCUser;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RoleManagementService {
    public RoleManagementService() {}
    public List getRmmRoles(DCUser dcUser) { return null; }
}
