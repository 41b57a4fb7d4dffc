// Stand-in for the maker's query builder (not the real framework): runs a SELECT and reads the result values by column label (alias).
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMDataSetWrapper {
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private int index = -1;

    public static DMDataSetWrapper executeQuery(SelectQuery query) throws Exception {
        DMDataSetWrapper dataSet = new DMDataSetWrapper();
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(((SelectQueryImpl) query).toSQL(null))) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.putIfAbsent(md.getColumnLabel(i), rs.getObject(i));
                }
                dataSet.rows.add(row);
            }
        }
        return dataSet;
    }

    public boolean next() throws Exception { return ++index < rows.size(); }

    public Object getValue(String columnAlias) throws Exception { return rows.get(index).get(columnAlias); }
}
