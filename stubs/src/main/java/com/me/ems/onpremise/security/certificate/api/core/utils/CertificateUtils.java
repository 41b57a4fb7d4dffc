package com.me.ems.onpremise.security.certificate.api.core.utils;

import java.util.*;
import java.io.*;
import java.nio.file.Path;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class CertificateUtils {
    public static List<Path> splitMultipleCertificatesInEachFileToCertificateFileList(List<Path> files) throws Exception { return null; }
}
