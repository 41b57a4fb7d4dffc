package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class PersistenceInitializer {
    public static DBAdapter createDBAdapter(Properties props) throws Exception { return null; }
}
