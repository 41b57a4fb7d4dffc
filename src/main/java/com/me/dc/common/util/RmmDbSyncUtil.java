package com.me.dc.common.util;

import com.manageengine.ads.fw.dbsync.DBSynchronizer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RmmDbSyncUtil {
    private static Logger logger = Logger.getLogger("RmmLogger");

    public static void dbSyncWithSubscribers() {
        logger.log(Level.FINE, "RMM : syncing DB changes with the subscribed products");
        DBSynchronizer.syncWithSubscribers();
    }
}
