package com.me.ems.onpremise.uac.api.v1.service;

import com.me.ems.onpremise.uac.api.v1.service.factory.TFAService;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class TFAServiceImpl implements TFAService {
    public TFAServiceImpl() {}
    public void postTfaDisablingDataToCreator(Map tfaExtensionDetail, String userName) throws Exception {}
}
