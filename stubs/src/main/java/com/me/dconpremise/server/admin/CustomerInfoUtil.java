package com.me.dconpremise.server.admin;

import com.adventnet.persistence.DataAccessException;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CustomerInfoUtil {
    public static CustomerInfoUtil getInstance() { return null; }
    public Properties getCustomerInfo(Long customerID) throws DataAccessException { return null; }
}
