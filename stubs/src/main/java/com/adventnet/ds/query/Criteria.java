// Stand-in for the maker's query builder (not the real framework): WHERE conditions as SQL (values converted to the column's type), also evaluated on rows in memory.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class Criteria implements QueryConstants {
    private static final String[] OPERATORS = {" = ", " <> ", null, null, " >= ", " > ", " <= ", " < "};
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
        if (value instanceof DerivedColumn) {
            return col + (comparator == NOT_IN ? " NOT IN (" : " IN (") + ((SelectQueryImpl) ((DerivedColumn) value).subQuery).toSQL(null) + ")";
        }
        if (comparator == BETWEEN || comparator == IN || comparator == NOT_IN) {
            List<String> items = values().stream().map(this::literal).collect(Collectors.toList());
            return comparator == BETWEEN ? col + " BETWEEN " + items.get(0) + " AND " + items.get(1)
                    : col + (comparator == IN ? " IN (" : " NOT IN (") + String.join(", ", items) + ")";
        }
        if (value == null) {
            return col + (comparator == NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
        }
        String val = literal(value);
        return caseSensitive ? col + OPERATORS[comparator] + val : "lower(" + col + ")" + OPERATORS[comparator] + "lower(" + val + ")";
    }

    /** Whether a row (of the criteria's table) meets the criteria. */
    public boolean matches(Row row) {
        if (left != null) {
            return left.matches(row) && right.matches(row);
        }
        Object actual = row.get(column.name);
        if (comparator == IN || comparator == NOT_IN) {
            return values().stream().anyMatch(v -> same(actual, v)) == (comparator == IN);
        }
        if (comparator == EQUAL || comparator == NOT_EQUAL) {
            return same(actual, value) == (comparator == EQUAL);
        }
        if (actual == null) {
            return false;
        }
        if (comparator == BETWEEN) {
            return number(actual) >= number(values().get(0)) && number(actual) <= number(values().get(1));
        }
        int diff = Double.compare(number(actual), number(value));
        return comparator == GREATER_EQUAL ? diff >= 0 : comparator == GREATER_THAN ? diff > 0 : comparator == LESS_EQUAL ? diff <= 0 : diff < 0;
    }

    private boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        return caseSensitive ? actual.toString().equals(expected.toString()) : actual.toString().equalsIgnoreCase(expected.toString());
    }

    private static double number(Object value) { return Double.parseDouble(value.toString()); }

    private List<Object> values() {
        return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : Arrays.asList((Object[]) value);
    }

    private String literal(Object val) {
        return RelationalAPI.literal(column.name == null ? val : RelationalAPI.getInstance().convert(column.table, column.name, val));
    }
}
