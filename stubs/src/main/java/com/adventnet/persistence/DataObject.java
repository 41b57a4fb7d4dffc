// Stand-in for the maker's persistence framework (not the real framework): the rows of each table a query returned, plus rows added or changed for writing back.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.Iterator;

public interface DataObject {
    boolean isEmpty();
    int size(String tableName) throws DataAccessException;
    Row getFirstRow(String tableName) throws DataAccessException;
    Row getRow(String tableName) throws DataAccessException;
    Row getRow(String tableName, Criteria criteria) throws DataAccessException;
    Iterator getRows(String tableName) throws DataAccessException;
    void addRow(Row row) throws DataAccessException;
    void updateRow(Row row) throws DataAccessException;
}
