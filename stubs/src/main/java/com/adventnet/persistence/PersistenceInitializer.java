// Stand-in for the maker's PersistenceInitializer (not the real framework): hands out the PostgreSQL adapter.
package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;
import java.util.Properties;

public class PersistenceInitializer {
    public static DBAdapter createDBAdapter(Properties props) throws Exception {
        DBAdapter.SQLGenerator generator = new DBAdapter.SQLGenerator();
        return new DBAdapter() {
            public void initialize(Properties p) {}
            public DBAdapter.SQLGenerator getSQLGenerator() { return generator; }
        };
    }
}
