// Stand-in for the maker's persistence framework (not the real framework): static access to PersistenceImpl.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;

public class DataAccess {
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return PersistenceImpl.getInstance().get(tableName, criteria);
    }

    public static void update(UpdateQuery query) throws DataAccessException { PersistenceImpl.getInstance().update(query); }
}
