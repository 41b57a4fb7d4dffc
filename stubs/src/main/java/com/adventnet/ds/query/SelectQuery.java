package com.adventnet.ds.query;

import java.util.*;
import java.io.*;
import org.json.JSONObject;
import org.json.JSONArray;
import javax.ws.rs.core.Response;
import javax.servlet.http.*;

public interface SelectQuery extends Query {
    void addSelectColumn(Column column);
    void setCriteria(Criteria criteria);
    void addJoin(Join join);
    void addSortColumn(SortColumn sortColumn);
    void setGroupByClause(GroupByClause groupBy);
}
