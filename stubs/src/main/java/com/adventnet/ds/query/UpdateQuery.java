// Stand-in for the maker's query builder (not the real framework): an UPDATE of columns of the rows meeting a criteria (all rows without one).
package com.adventnet.ds.query;

public interface UpdateQuery {
    void setUpdateColumn(String columnName, Object value);
    void setCriteria(Criteria criteria);
}
