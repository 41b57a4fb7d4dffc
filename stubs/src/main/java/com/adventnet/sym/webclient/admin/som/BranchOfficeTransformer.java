package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class BranchOfficeTransformer {
    protected boolean checkIfColumnRendererable(TransformerContext context) throws Exception { return false; }
    public void renderCell(TransformerContext context) {}
}
