// Stand-in for the maker's RemoteDBAccessUtil (not the real framework): reads the host's conf/database_params.conf.
package com.me.dc.database.core;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import java.util.Properties;

public class RemoteDBAccessUtil {
    /** url, username, password (and the other keys) of server.home/conf/database_params.conf. */
    public static Properties getDBProps() {
        try {
            return FileAccessUtil.readProperties(System.getProperty("server.home") + "/conf/database_params.conf");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
