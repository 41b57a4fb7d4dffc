// Stand-in for the maker's query builder (not the real framework): a query that becomes PostgreSQL SQL.
package com.adventnet.ds.query;

public interface Query {
}
