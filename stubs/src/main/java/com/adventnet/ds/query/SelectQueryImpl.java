// Stand-in for the maker's query builder (not the real framework): a SELECT over a table and its joins; "*" columns expand to every column of the tables (from JDBC metadata).
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SelectQueryImpl implements SelectQuery {
    private final Table base;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;

    public SelectQueryImpl(Table table) { base = table; }
    public void addSelectColumn(Column column) { columns.add(column); }
    public void setCriteria(Criteria criteria) { this.criteria = criteria; }
    public void addJoin(Join join) { joins.add(join); }
    public void addSortColumn(SortColumn sortColumn) { sortColumns.add(sortColumn); }
    public void setGroupByClause(GroupByClause groupBy) { this.groupBy = groupBy; }

    /** The SQL text; if selected is not null it receives {table, column} of each select item ({null, alias} if computed). */
    public String toSQL(List<String[]> selected) {
        List<Table> tables = new ArrayList<>(List.of(base));
        for (Join join : joins) {
            for (Table table : List.of(join.base, join.referenced)) {
                if (tables.stream().noneMatch(t -> t.name.equals(table.name))) {
                    tables.add(table);
                }
            }
        }
        List<String> items = new ArrayList<>();
        for (Column column : columns) {
            if ("*".equals(column.name)) {
                for (Table table : tables) {
                    if (!(table instanceof DerivedTable) && (column.table == null || column.table.equals(table.name))) {
                        for (String name : RelationalAPI.getInstance().getColumnTypes(table.name).keySet()) {
                            items.add(table.toSQL() + "." + RelationalAPI.quote(name));
                            if (selected != null) {
                                selected.add(new String[] {table.name, name});
                            }
                        }
                    }
                }
            } else {
                items.add(column.selectSQL());
                if (selected != null) {
                    selected.add(new String[] {column.name == null ? null : column.table, column.name == null ? column.alias : column.name});
                }
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", items)).append(" FROM ").append(base.toSQL());
        joins.forEach(join -> sql.append(join.toSQL()));
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSQL());
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy.toSQL());
        }
        if (!sortColumns.isEmpty()) {
            sql.append(" ORDER BY ").append(sortColumns.stream().map(SortColumn::toSQL).collect(Collectors.joining(", ")));
        }
        return sql.toString();
    }
}
