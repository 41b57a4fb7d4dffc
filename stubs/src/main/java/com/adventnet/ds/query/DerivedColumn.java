// Stand-in for the maker's query builder (not the real framework): a sub-select used as the value of an IN / NOT IN criteria.
package com.adventnet.ds.query;

public class DerivedColumn {
    final SelectQuery subQuery;

    public DerivedColumn(String alias, SelectQuery subQuery) { this.subQuery = subQuery; }
}
