// Stand-in for the maker's stand-alone DB start/stop (not the real framework): the PostgreSQL server runs on its
// own here, so startDB only checks that it answers and stopDB has nothing to stop.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

public class StandAlonePersistenceExtn {
    public void startDB() throws Exception { RelationalAPI.getInstance().getConnection().close(); }
    public void stopDB() throws Exception {}
}
