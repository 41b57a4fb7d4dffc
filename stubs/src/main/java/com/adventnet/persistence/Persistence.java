// Stand-in for the maker's persistence framework (not the real framework): reads DataObjects and writes them back (implemented by PersistenceImpl).
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public interface Persistence {
    DataObject get(String tableName, Criteria criteria) throws DataAccessException;
    DataObject get(SelectQuery query) throws DataAccessException;
    void add(DataObject dataObject) throws DataAccessException;
    void update(DataObject dataObject) throws DataAccessException;
    void update(UpdateQuery query) throws DataAccessException;
}
