package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface Service {
    void create(DataObject dataObject) throws Exception;
    void start() throws Exception;
    void stop() throws Exception;
    void destroy() throws Exception;
}
