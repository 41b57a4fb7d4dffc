// Stand-in for the maker's EMS FileAccess (not the real framework): uploaded files kept under server.home/uploads/<fileID>/<name>; path of an uploaded file by its id.
package com.me.ems.framework.common.api.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class FileAccess {
    public FileAccess() {}

    /** Stores an upload (called by the launcher's upload endpoint) and returns its new file id. */
    public static synchronized Long storeFile(String name, InputStream in) throws Exception {
        File root = new File(System.getProperty("server.home"), "uploads");
        long id = System.currentTimeMillis();
        while (new File(root, Long.toString(id)).exists()) id++;
        File dir = new File(root, Long.toString(id));
        dir.mkdirs();
        Files.copy(in, new File(dir, new File(name).getName()).toPath());
        return id;
    }

    public String getFilePath(Long fileID, long customerID, String module) throws Exception {
        File[] files = new File(System.getProperty("server.home"), "uploads/" + fileID).listFiles();
        return files == null || files.length == 0 ? null : files[0].getAbsolutePath();
    }
}
