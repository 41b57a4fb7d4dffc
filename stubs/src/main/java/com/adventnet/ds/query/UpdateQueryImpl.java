// Stand-in for the maker's query builder (not the real framework): an UPDATE, values converted to the column types.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class UpdateQueryImpl implements UpdateQuery {
    private final String table;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) { table = tableName; }
    public void setUpdateColumn(String columnName, Object value) { values.put(columnName, value); }
    public void setCriteria(Criteria criteria) { this.criteria = criteria; }

    public String toSQL() {
        RelationalAPI api = RelationalAPI.getInstance();
        return "UPDATE " + RelationalAPI.quote(table) + " SET " + values.entrySet().stream()
                .map(e -> RelationalAPI.quote(e.getKey()) + " = " + RelationalAPI.literal(api.convert(table, e.getKey(), e.getValue())))
                .collect(Collectors.joining(", ")) + (criteria == null ? "" : " WHERE " + criteria.toSQL());
    }
}
