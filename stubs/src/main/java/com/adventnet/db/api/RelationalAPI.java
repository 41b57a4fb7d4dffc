// Stand-in for the maker's RelationalAPI (not the real framework): the one JDBC connection source of the persistence
// stand-in (database_params.conf), table metadata read from JDBC, value conversion to column types, SQL literals.
package com.adventnet.db.api;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.me.dc.database.core.RemoteDBAccessUtil;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class RelationalAPI {
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private final Map<String, Map<String, Integer>> columnTypes = new ConcurrentHashMap<>();
    private final Map<String, List<String>> primaryKeys = new ConcurrentHashMap<>();

    public static RelationalAPI getInstance() { return INSTANCE; }

    /** A new connection to the server's database (callers close it). */
    public Connection getConnection() throws SQLException {
        Properties props = RemoteDBAccessUtil.getDBProps();
        return DriverManager.getConnection(props.getProperty("url"), props.getProperty("username"), props.getProperty("password"));
    }

    public String getUpdateSQL(UpdateQuery query) throws Exception { return ((UpdateQueryImpl) query).toSQL(); }

    /** Column name -> java.sql.Types of a table in schema public, in table order; empty if there is no such table. */
    public Map<String, Integer> getColumnTypes(String table) {
        Map<String, Integer> types = columnTypes.get(table);
        if (types == null) {
            types = new LinkedHashMap<>();
            Map<Integer, String> keys = new TreeMap<>();
            try (Connection con = getConnection()) {
                DatabaseMetaData md = con.getMetaData();
                try (ResultSet rs = md.getColumns(null, "public", table, null)) {
                    while (rs.next()) {
                        if (table.equals(rs.getString("TABLE_NAME"))) {
                            types.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
                        }
                    }
                }
                try (ResultSet rs = md.getPrimaryKeys(null, "public", table)) {
                    while (rs.next()) {
                        keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot read metadata of table " + table, e);
            }
            if (types.isEmpty()) {
                return types;
            }
            primaryKeys.put(table, new ArrayList<>(keys.values()));
            columnTypes.put(table, types);
        }
        return types;
    }

    public List<String> getPrimaryKeys(String table) {
        return getColumnTypes(table).isEmpty() ? List.of() : primaryKeys.get(table);
    }

    /** The value as the Java type of the column (BIGINT Long, INTEGER Integer, BOOLEAN Boolean, text String). */
    public Object convert(String table, String column, Object value) {
        Integer type = value == null || table == null ? null : getColumnTypes(table).get(column);
        if (type == null) {
            return value;
        }
        String text = value.toString().trim();
        switch (type) {
            case Types.BIGINT:
                return value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(text);
            case Types.INTEGER:
            case Types.SMALLINT:
                return value instanceof Number ? (Object) ((Number) value).intValue() : Integer.valueOf(text);
            case Types.BIT:
            case Types.BOOLEAN:
                return value instanceof Boolean ? value : Boolean.valueOf(text);
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return value.toString();
            default:
                return value;
        }
    }

    public static String quote(String identifier) { return '"' + identifier.replace("\"", "\"\"") + '"'; }

    public static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
