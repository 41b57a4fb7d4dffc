package com.adventnet.persistence;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class StandAlonePersistenceExtn {
    public StandAlonePersistenceExtn() {}
    public void startDB() throws Exception {}
    public void stopDB() throws Exception {}
}
