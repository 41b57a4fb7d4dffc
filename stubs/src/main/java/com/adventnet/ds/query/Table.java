// Stand-in for the maker's query builder (not the real framework): a table of a query, rendered as its quoted name.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

public class Table {
    final String name;

    public Table(String tableName) { name = tableName; }
    public static Table getTable(String tableName) { return new Table(tableName); }

    String toSQL() { return RelationalAPI.quote(name); }
}
