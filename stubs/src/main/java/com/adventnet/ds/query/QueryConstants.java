// Stand-in for the maker's query builder (not the real framework): comparator codes of Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int LESS_THAN = 7;
    int NOT_IN = 9;
    int BETWEEN = 14;
}
