// Stand-in for the maker's query builder (not the real framework): an inner or left join on equal columns.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;
    final Table base;
    final Table referenced;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), baseColumns, referencedColumns, joinType);
    }

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        base = baseTable;
        referenced = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.joinType = joinType;
    }

    String toSQL() {
        StringBuilder sql = new StringBuilder(joinType == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(referenced.toSQL()).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            sql.append(i > 0 ? " AND " : "").append(RelationalAPI.quote(base.name)).append('.').append(RelationalAPI.quote(baseColumns[i]))
                    .append(" = ").append(RelationalAPI.quote(referenced.name)).append('.').append(RelationalAPI.quote(referencedColumns[i]));
        }
        return sql.toString();
    }
}
