// Stand-in for the maker's FileAccessUtil (not the real framework): reads a properties file from disk.
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class FileAccessUtil {
    public static Properties readProperties(String fileName) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            props.load(in);
        }
        return props;
    }
}
