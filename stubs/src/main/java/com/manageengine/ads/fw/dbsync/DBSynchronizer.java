// Stand-in for the maker's ADS DB synchronizer (not the real framework): there are no subscriber databases here, so it only logs.
package com.manageengine.ads.fw.dbsync;

import java.util.logging.Logger;

public class DBSynchronizer {
    public static void syncWithSubscribers() {
        Logger.getLogger("ADSLogger").fine("DB sync with subscribers: no subscribers");
    }
}
