package com.adventnet.authentication.util;

import com.adventnet.persistence.DataObject;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class AuthDBUtil {
    public static DataObject getAccountDO(String loginName, String serviceName, String domainName) throws Exception { return null; }
}
