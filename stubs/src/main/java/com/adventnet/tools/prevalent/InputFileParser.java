package com.adventnet.tools.prevalent;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class InputFileParser {
    public InputFileParser(String licenseFilePath) throws Exception {}
    public DataClass getDataClass() throws Exception { return null; }
}
