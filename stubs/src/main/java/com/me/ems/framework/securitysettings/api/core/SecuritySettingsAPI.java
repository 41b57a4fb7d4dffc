package com.me.ems.framework.securitysettings.api.core;

import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface SecuritySettingsAPI {
    void getSecuritySettings(SecuritySettingsModel model) throws Exception;
}
