package com.adventnet.sym.server.authentication;

import com.adventnet.persistence.DataAccessException;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCCoreUserHandler {
    public static Long getRoleIdForUser(Long loginId) throws DataAccessException { return null; }
    public static Long getLoginId() { return null; }
    public static boolean isUserInRole(Long loginId, String roleName) { return false; }
}
