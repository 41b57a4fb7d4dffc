// Stand-in for the maker's DB adapter (not the real framework): PostgreSQL SQL fragments with quoted identifiers.
package com.adventnet.db.adapter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import java.util.Properties;

public interface DBAdapter {
    void initialize(Properties props) throws Exception;
    DBAdapter.SQLGenerator getSQLGenerator();

    class SQLGenerator {
        /** Stand-in: values are stored as they are, so the "decrypted" value is the column itself. */
        public String getDBSpecificDecryptionString(Column column, String columnSql) { return columnSql; }
        public String getDBSpecificColumnName(String name) { return RelationalAPI.quote(name); }
        public String getDBSpecificTableName(String name) { return RelationalAPI.quote(name); }
    }
}
