package com.me.dconpremise.server.authentication;

import com.adventnet.persistence.DataObject;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class DCUserHandler {
    public static DataObject getAccountDOEmail(String email, String serviceName) throws Exception { return null; }
    public static int getUsersCountWithLogin() { return 0; }
}
