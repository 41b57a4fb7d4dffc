// Stand-in for the maker's nginx util (not the real framework): writes a stand-alone nginx conf serving the maintenance page of the server home.
package com.me.devicemanagement.onpremise.start.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class NginxServerUtils {
    public static void generateNginxStandaloneConf(Properties props) throws Exception {
        String home = WebServerUtil.getServerHomeCanonicalPath();
        Path conf = Paths.get(home, "nginx", "conf", "nginx-standalone.conf");
        Files.createDirectories(conf.getParent());
        Files.writeString(conf, "events {}\nhttp {\n  server {\n    listen " + props.getProperty("port", String.valueOf(WebServerUtil.getAvailablePort()))
                + ";\n    root " + home + ";\n    location / { try_files /" + WebServerUtil.MAINTENANCE_MODE_FILE + " =404; }\n  }\n}\n");
    }
}
