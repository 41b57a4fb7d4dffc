package com.adventnet.ds.query;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public class SelectQueryImpl implements SelectQuery {
    public SelectQueryImpl(Table table) {}
    public void addSelectColumn(Column column) {}
    public void setCriteria(Criteria criteria) {}
    public void addJoin(Join join) {}
    public void addSortColumn(SortColumn sortColumn) {}
    public void setGroupByClause(GroupByClause groupBy) {}
}
