package com.me.dc.som.factory;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface RemoteOfficeService {
    Map getRemoteOffice(Long remoteOfficeID, Long userID, Long customerID) throws Exception;
}
