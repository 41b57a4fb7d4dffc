// Stand-in for the maker's persistence framework (not the real framework): one row of a table; values set are converted to the column's type, changes are tracked for update.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Row {
    private final String table;
    private final Map<String, Object> values = new LinkedHashMap<>();
    final Map<String, Object> stored = new LinkedHashMap<>();
    final Set<String> changed = new LinkedHashSet<>();
    boolean persisted;

    public Row(String tableName) { table = tableName; }
    public String getTableName() { return table; }
    public List<String> getColumns() { return new ArrayList<>(values.keySet()); }
    public Object get(String columnName) { return values.get(columnName); }

    public String getString(String columnName) {
        Object value = values.get(columnName);
        return value == null ? null : value.toString();
    }

    public void set(String columnName, Object value) {
        values.put(columnName, RelationalAPI.getInstance().convert(table, columnName, value));
        changed.add(columnName);
    }

    void load(String columnName, Object value) {
        values.put(columnName, value);
        stored.put(columnName, value);
    }
}
