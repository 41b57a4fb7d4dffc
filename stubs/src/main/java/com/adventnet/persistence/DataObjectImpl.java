// Stand-in for the maker's persistence framework (not the real framework): the DataObject kept in memory, rows per table in query order.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DataObjectImpl implements DataObject {
    private final Map<String, List<Row>> tables = new LinkedHashMap<>();

    public boolean isEmpty() { return tables.values().stream().allMatch(List::isEmpty); }
    public int size(String tableName) { return rows(tableName).size(); }
    public Row getFirstRow(String tableName) { return rows(tableName).isEmpty() ? null : rows(tableName).get(0); }
    public Row getRow(String tableName) { return getFirstRow(tableName); }
    public Row getRow(String tableName, Criteria criteria) { return rows(tableName).stream().filter(criteria::matches).findFirst().orElse(null); }
    public Iterator getRows(String tableName) { return new ArrayList<>(rows(tableName)).iterator(); }

    public void addRow(Row row) {
        List<Row> rows = tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>());
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public void updateRow(Row row) { addRow(row); }

    List<Row> allRows() {
        List<Row> all = new ArrayList<>();
        tables.values().forEach(all::addAll);
        return all;
    }

    private List<Row> rows(String tableName) { return tables.getOrDefault(tableName, List.of()); }
}
