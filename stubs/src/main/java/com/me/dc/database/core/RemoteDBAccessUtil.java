// Stand-in for the maker's RemoteDBAccessUtil (not the real framework): reads the host's conf/database_params.conf.
package com.me.dc.database.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class RemoteDBAccessUtil {
    /** url, username, password (and the other keys) of server.home/conf/database_params.conf, else stubs/conf/. */
    public static Properties getDBProps() {
        String home = System.getProperty("server.home");
        File file = home == null ? null : new File(home, "conf/database_params.conf");
        if (file == null || !file.exists()) {
            file = new File("stubs/conf/database_params.conf");
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return props;
    }
}
