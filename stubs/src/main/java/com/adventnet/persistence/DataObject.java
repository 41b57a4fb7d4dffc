package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface DataObject {
    boolean isEmpty();
    int size(String tableName) throws DataAccessException;
    Row getFirstRow(String tableName) throws DataAccessException;
    Row getRow(String tableName) throws DataAccessException;
    Row getRow(String tableName, Criteria criteria) throws DataAccessException;
    Iterator getRows(String tableName) throws DataAccessException;
    void addRow(Row row) throws DataAccessException;
    void updateRow(Row row) throws DataAccessException;
}
