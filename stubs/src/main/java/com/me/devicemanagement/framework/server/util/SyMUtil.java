// Stand-in for the maker's framework SyMUtil (not the real framework): server/user parameters from the host tables, install dir/properties from server.home, plus a small JDBC helper the other host stand-ins share.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceImpl;
import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import java.io.File;
import java.sql.*;
import java.util.*;

public class SyMUtil {
    public static String getInstallationDir() throws Exception { return System.getProperty("server.home"); }

    public static String getUserParameter(Long userID, String name) throws Exception {
        return value(query("SELECT \"PARAM_VALUE\" FROM \"UserParams\" WHERE \"USER_ID\" = ? AND \"PARAM_NAME\" = ?", userID, name));
    }

    public static void updateUserParameter(Long userID, String name, String value) throws Exception {
        update("INSERT INTO \"UserParams\" VALUES (?, ?, ?) ON CONFLICT (\"USER_ID\", \"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\" = EXCLUDED.\"PARAM_VALUE\"", userID, name, value);
    }

    public static String getSyMParameter(String name) {
        return value(query("SELECT \"PARAM_VALUE\" FROM \"SyMParameter\" WHERE \"PARAM_NAME\" = ?", name));
    }

    public static void updateSyMParameter(String name, String value) throws Exception {
        update("INSERT INTO \"SyMParameter\" VALUES (?, ?) ON CONFLICT (\"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\" = EXCLUDED.\"PARAM_VALUE\"", name, value);
    }

    public static String getInstallationProperty(String name) throws Exception {
        return FileAccessUtil.readProperties(getInstallationDir() + "/conf/install.conf").getProperty(name);
    }

    public static Persistence getPersistence() { return PersistenceImpl.getInstance(); }

    public static Properties getLocalesProperties() {
        try {
            File file = new File(getInstallationDir(), "conf/locales.conf");
            return file.exists() ? FileAccessUtil.readProperties(file.getPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Long getCurrentTimeInMillis() { return System.currentTimeMillis(); }

    /** Runs a select on the host database; each row as an Object[] of its columns. */
    public static List<Object[]> query(String sql, Object... args) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, args); ResultSet rs = ps.executeQuery()) {
            List<Object[]> rows = new ArrayList<>();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an insert/update/delete on the host database; returns the row count. */
    public static int update(String sql, Object... args) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** First column of the first row, as text, or null. */
    public static String value(List<Object[]> rows) {
        return rows.isEmpty() || rows.get(0)[0] == null ? null : rows.get(0)[0].toString();
    }

    private static Connection connect() throws SQLException {
        Properties p = RemoteDBAccessUtil.getDBProps();
        return DriverManager.getConnection(p.getProperty("url"), p.getProperty("username"), p.getProperty("password"));
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... args) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }
}
