// Stand-in for the maker's query builder (not the real framework): arithmetic operations between columns.
package com.adventnet.ds.query;

public class Operation {
    public enum operationType { SUBTRACT }
}
