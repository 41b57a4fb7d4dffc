package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface Persistence {
    DataObject get(String tableName, Criteria criteria) throws DataAccessException;
    DataObject get(SelectQuery query) throws DataAccessException;
    void add(DataObject dataObject) throws DataAccessException;
    void update(DataObject dataObject) throws DataAccessException;
    void update(UpdateQuery query) throws DataAccessException;
}
