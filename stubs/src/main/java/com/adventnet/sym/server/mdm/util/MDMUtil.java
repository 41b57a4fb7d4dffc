package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class MDMUtil {
    public static MDMUtil getInstance() { return null; }
    public Column getCountCaseExpressionColumn(CaseExpression expression, int sqlType, String alias) { return null; }
}
