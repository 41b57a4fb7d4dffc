// Stand-in for the maker's query builder (not the real framework): a sub-select joined under an alias.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

public class DerivedTable extends Table {
    private final Query subQuery;

    public DerivedTable(String alias, Query subQuery) {
        super(alias);
        this.subQuery = subQuery;
    }

    @Override
    String toSQL() { return "(" + ((SelectQueryImpl) subQuery).toSQL(null) + ") " + RelationalAPI.quote(name); }
}
