package com.me.devicemanagement.framework.server.certificate;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SSLCertificateUtil {
    public static SSLCertificateUtil getInstance() throws Exception { return null; }
    public boolean isThirdPartySSLInstalled() throws Exception { return false; }
    public String getServerCertificateFilePath() throws Exception { return null; }
    public String getServerPrivateKeyFilePath() throws Exception { return null; }
    public String getIntermediateCertificateFilePath() throws Exception { return null; }
    public String getServerCACertificateFilePath() throws Exception { return null; }
}
