package com.me.rmm.server.dao;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class RoleManagementDao {
    public RoleManagementDao() {}
    public DataObject getRmmRoleByUMRoleId(Long umRoleId) throws DataAccessException { return null; }
}
