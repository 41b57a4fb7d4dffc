// Stand-in for the maker's query builder (not the real framework): an ORDER BY column.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

public class SortColumn {
    private final String sql;

    public SortColumn(String tableName, String columnName, boolean ascending) {
        sql = RelationalAPI.quote(tableName) + "." + RelationalAPI.quote(columnName) + (ascending ? " ASC" : " DESC");
    }

    String toSQL() { return sql; }
}
