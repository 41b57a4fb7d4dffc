// Stand-in for the maker's query builder (not the real framework): a GROUP BY list.
package com.adventnet.ds.query;

import java.util.List;
import java.util.stream.Collectors;

public class GroupByClause {
    private final List<Column> columns;

    public GroupByClause(List<Column> columns) { this.columns = columns; }

    String toSQL() { return columns.stream().map(Column::expr).collect(Collectors.joining(", ")); }
}
