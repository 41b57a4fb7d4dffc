package com.me.dc.common.api.annotations;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public @interface AllowEntityFilter {

}
