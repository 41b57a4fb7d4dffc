package com.me.ems.onpremise.security.securitysettings;

import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class FWSecuritySettingsImpl implements SecuritySettingsAPI {
    public FWSecuritySettingsImpl() {}
    public void getSecuritySettings(SecuritySettingsModel model) throws Exception {}
    protected void setSecureCommunicationEnabled(SecuritySettingsModel model) throws Exception {}
    protected void setThirdPartSSLCertificateUsed(SecuritySettingsModel model) throws Exception {}
    protected void setTwoFactorEnabled(SecuritySettingsModel model) throws Exception {}
}
