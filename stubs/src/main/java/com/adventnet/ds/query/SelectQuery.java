// Stand-in for the maker's query builder (not the real framework): a SELECT.
package com.adventnet.ds.query;

public interface SelectQuery extends Query {
    void addSelectColumn(Column column);
    void setCriteria(Criteria criteria);
    void addJoin(Join join);
    void addSortColumn(SortColumn sortColumn);
    void setGroupByClause(GroupByClause groupBy);
}
