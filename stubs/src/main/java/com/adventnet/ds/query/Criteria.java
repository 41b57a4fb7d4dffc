// Stand-in for the maker's query builder (not the real framework): WHERE conditions as SQL (values converted to the column's type), equality also evaluated on rows in memory.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;

public class Criteria implements QueryConstants {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final boolean caseSensitive;
    private Criteria left;
    private Criteria right;

    public Criteria(Column column, Object value, int comparator) { this(column, value, comparator, true); }

    /** caseSensitive false compares lower-cased text. */
    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    public Criteria and(Criteria other) {
        Criteria both = new Criteria(null, null, EQUAL);
        both.left = this;
        both.right = other;
        return both;
    }

    public String toSQL() {
        if (left != null) {
            return "(" + left.toSQL() + " AND " + right.toSQL() + ")";
        }
        String col = column.expr();
        if (comparator == NOT_IN) {
            return col + " NOT IN (" + ((SelectQueryImpl) ((DerivedColumn) value).subQuery).toSQL(null) + ")";
        }
        if (comparator == BETWEEN) {
            Object[] range = (Object[]) value;
            return col + " BETWEEN " + literal(range[0]) + " AND " + literal(range[1]);
        }
        if (value == null) {
            return col + (comparator == NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
        }
        String op = comparator == NOT_EQUAL ? " <> " : comparator == LESS_THAN ? " < " : " = ";
        return caseSensitive ? col + op + literal(value) : "lower(" + col + ")" + op + "lower(" + literal(value) + ")";
    }

    /** Whether a row (of the criteria's table) meets the criteria; in memory only EQUAL / NOT_EQUAL. */
    public boolean matches(Row row) {
        if (left != null) {
            return left.matches(row) && right.matches(row);
        }
        Object actual = row.get(column.name);
        boolean same = actual == null || value == null ? actual == value
                : caseSensitive ? actual.toString().equals(value.toString()) : actual.toString().equalsIgnoreCase(value.toString());
        return same == (comparator == EQUAL);
    }

    private String literal(Object val) {
        return RelationalAPI.literal(column.name == null ? val : RelationalAPI.getInstance().convert(column.table, column.name, val));
    }
}
