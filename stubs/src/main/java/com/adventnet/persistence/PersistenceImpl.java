// Stand-in for the maker's persistence framework (not the real framework): Persistence over the PostgreSQL database via JDBC:
// selects become DataObjects of the rows of each table (one per primary key), new rows are inserted (generated
// keys read back), changed rows updated by primary key.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class PersistenceImpl implements Persistence {
    private static final PersistenceImpl INSTANCE = new PersistenceImpl();
    private final RelationalAPI api = RelationalAPI.getInstance();

    public static Persistence getInstance() { return INSTANCE; }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        List<String[]> selected = new ArrayList<>();
        DataObjectImpl result = new DataObjectImpl();
        Set<List<Object>> seen = new HashSet<>();
        try (Connection con = api.getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(((SelectQueryImpl) query).toSQL(selected))) {
            while (rs.next()) {
                Map<String, Row> rows = new LinkedHashMap<>();
                for (int i = 0; i < selected.size(); i++) {
                    String table = selected.get(i)[0];
                    if (table != null && api.getColumnTypes(table).containsKey(selected.get(i)[1])) {
                        rows.computeIfAbsent(table, Row::new).load(selected.get(i)[1], rs.getObject(i + 1));
                    }
                }
                for (Row row : rows.values()) {
                    List<String> keys = api.getPrimaryKeys(row.getTableName());
                    List<Object> id = new ArrayList<>(List.of(row.getTableName()));
                    (!keys.isEmpty() && row.getColumns().containsAll(keys) ? keys : row.getColumns()).forEach(c -> id.add(row.get(c)));
                    if (id.stream().skip(1).anyMatch(Objects::nonNull) && seen.add(id)) {
                        row.persisted = true;
                        result.addRow(row);
                    }
                }
            }
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException("Cannot read data: " + e.getMessage(), e);
        }
        return result;
    }

    /** Inserts the new rows of the DataObject (and updates its changed ones). */
    public void add(DataObject dataObject) throws DataAccessException { update(dataObject); }

    /** Inserts the new rows of the DataObject and updates its changed ones by primary key. */
    public void update(DataObject dataObject) throws DataAccessException {
        try (Connection con = api.getConnection(); Statement st = con.createStatement()) {
            for (Row row : ((DataObjectImpl) dataObject).allRows()) {
                if (!row.persisted) {
                    insert(st, row);
                } else if (!row.changed.isEmpty()) {
                    update(st, row);
                }
            }
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException("Cannot write data: " + e.getMessage(), e);
        }
    }

    public void update(UpdateQuery query) throws DataAccessException {
        try (Connection con = api.getConnection(); Statement st = con.createStatement()) {
            st.executeUpdate(((UpdateQueryImpl) query).toSQL());
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException("Cannot update data: " + e.getMessage(), e);
        }
    }

    private void insert(Statement st, Row row) throws SQLException {
        List<String> columns = row.getColumns().stream().filter(c -> row.get(c) != null).collect(Collectors.toList());
        String sql = "INSERT INTO " + RelationalAPI.quote(row.getTableName()) + (columns.isEmpty() ? " DEFAULT VALUES"
                : " (" + columns.stream().map(RelationalAPI::quote).collect(Collectors.joining(", ")) + ") VALUES ("
                + columns.stream().map(c -> RelationalAPI.literal(row.get(c))).collect(Collectors.joining(", ")) + ")");
        try (ResultSet rs = st.executeQuery(sql + " RETURNING *")) {
            rs.next();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.load(md.getColumnLabel(i), rs.getObject(i));
            }
        }
        row.persisted = true;
        row.changed.clear();
    }

    private void update(Statement st, Row row) throws SQLException {
        List<String> keys = api.getPrimaryKeys(row.getTableName());
        List<String> match = keys.isEmpty() ? new ArrayList<>(row.stored.keySet()) : keys;
        st.executeUpdate("UPDATE " + RelationalAPI.quote(row.getTableName()) + " SET "
                + row.changed.stream().map(c -> RelationalAPI.quote(c) + " = " + RelationalAPI.literal(row.get(c))).collect(Collectors.joining(", "))
                + " WHERE " + match.stream().map(k -> RelationalAPI.quote(k)
                        + (row.stored.get(k) == null ? " IS NULL" : " = " + RelationalAPI.literal(row.stored.get(k)))).collect(Collectors.joining(" AND ")));
        row.changed.forEach(c -> row.stored.put(c, row.get(c)));
        row.changed.clear();
    }
}
