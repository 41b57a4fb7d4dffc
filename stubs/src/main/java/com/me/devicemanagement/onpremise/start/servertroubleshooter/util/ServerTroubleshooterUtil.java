// Stand-in for the maker's server troubleshooter (not the real framework): messages from conf/ServerTroubleshooter.properties, property files, copies of files into logs.
package com.me.devicemanagement.onpremise.start.servertroubleshooter.util;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerTroubleshooterUtil {
    private static final Logger LOGGER = Logger.getLogger("ServerTroubleshooterLogger");
    private static final ServerTroubleshooterUtil INSTANCE = new ServerTroubleshooterUtil();
    private Properties dbProperties;

    public static ServerTroubleshooterUtil getInstance() { return INSTANCE; }

    private static String confFile(String name) {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + name;
    }

    /** The file's properties (empty when it cannot be read). */
    public static Properties getProperties(String fileName) {
        try {
            return FileAccessUtil.readProperties(fileName);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read " + fileName, e);
            return new Properties();
        }
    }

    /** The troubleshooter message of the key ("" when there is none), formatted with arg when given. */
    public String getString(String key, Object arg1) throws Exception {
        String msg = getProperties(confFile("ServerTroubleshooter.properties")).getProperty(key, "");
        return arg1 == null ? msg : MessageFormat.format(msg, arg1);
    }

    public void getDBPropertiesFromFile() throws Exception {
        dbProperties = getProperties(confFile("database_params.conf"));
    }

    public String getValue(String pattern, Object[] args) throws Exception {
        return MessageFormat.format(pattern, args);
    }

    /** Copies the server's .conf files (not the database credentials) to logs/debugger for support. */
    public static void copyDebuggerLogs(String confDir) {
        File[] files = new File(confDir).listFiles((dir, name) -> name.endsWith(".conf") && !name.startsWith("database"));
        if (files != null) {
            for (File file : files) {
                copyFilesToLog(file.getPath(), "debugger" + File.separator + file.getName());
            }
        }
    }

    public static void copyFilesToLog(String file, String name) {
        try {
            Path target = Paths.get(System.getProperty("server.home"), "logs", name);
            Files.createDirectories(target.getParent());
            Files.copy(Paths.get(file), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot copy " + file + " to logs", e);
        }
    }
}
