package com.me.ems.framework.securitysettings.api.v1.model;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SecuritySettingsModel {
    public void incrementBasicSettingTotalScore(double value) {}
    public void incrementBasicSettingSecureScore(double value) {}
    public void setBasicSettings(String key, Object value) {}
}
