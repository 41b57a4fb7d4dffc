package com.me.dc.som.api.v1.service;

import com.me.dc.som.factory.RemoteOfficeService;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RemoteOfficeServiceImpl implements RemoteOfficeService {
    public Map getRemoteOffice(Long remoteOfficeID, Long userID, Long customerID) throws Exception { return null; }
}
