package com.me.rmm.license.core;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface RMMLicenseAPI {
    int getManagedEndpointsCount();
    int getManagedEndpointsCount(String productTag);
    String getNoOfWorkstationEndpointLicense();
    boolean isEndpointsLicenseReached();
    boolean isEndpointsLicenseExceeded();
    boolean isEndpointsLicenseReached(String productTag);
    boolean isEndpointsLicenseExceeded(String productTag);
    Boolean isEndpointServiceEnabled();
    boolean isFreeLicense();
    boolean isEvaluationLicense();
    boolean isRegisteredLicense();
    void setFreeEditionConfiguredStatus();
}
