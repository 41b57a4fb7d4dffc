// Stand-in for the maker's query builder (not the real framework): a column, a count of one, or a difference of two, as SQL.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;

public class Column {
    final String table;
    final String name;
    String alias;
    private String dataType;
    private ColumnDefinition definition;
    private Column counted;
    private Column left;
    private Column right;

    public Column(String tableName, String columnName) {
        table = tableName;
        name = columnName;
    }

    public static Column getColumn(String tableName, String columnName) { return new Column(tableName, columnName); }

    public static Column getColumn(String tableName, String columnName, String alias) {
        Column column = new Column(tableName, columnName);
        column.alias = alias;
        return column;
    }

    /** The only operation the code uses: SUBTRACT (left - right). */
    public static Column createOperation(Operation.operationType type, Column left, Column right) {
        Column column = new Column(null, null);
        column.left = left;
        column.right = right;
        return column;
    }

    /** COUNT of this column; read as Integer unless setDataType says otherwise. */
    public Column count() {
        Column column = new Column(null, null);
        column.counted = this;
        return column;
    }

    public void setColumnAlias(String alias) { this.alias = alias; }
    /** SQL type name the value is cast to, e.g. "BIGINT". */
    public void setDataType(String type) { dataType = type; }
    public void setDefinition(ColumnDefinition definition) { this.definition = definition; }

    String expr() {
        if (counted != null) {
            return "COUNT(" + counted.expr() + ")";
        }
        if (left != null) {
            return "(" + left.expr() + " - " + right.expr() + ")";
        }
        return (table == null ? "" : RelationalAPI.quote(table) + ".") + RelationalAPI.quote(name);
    }

    String selectSQL() {
        String type = dataType != null ? dataType : counted != null ? "INTEGER" : null;
        String sql = type == null ? expr() : "CAST(" + expr() + " AS " + type + ")";
        return alias == null ? sql : sql + " AS " + RelationalAPI.quote(alias);
    }
}
