package com.me.dc.msp;

import com.adventnet.client.components.web.TransformerContext;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CustomerSummaryTransformer {
    protected boolean checkIfColumnRendererable(TransformerContext context) throws Exception { return false; }
    public void renderCell(TransformerContext context) {}
}
