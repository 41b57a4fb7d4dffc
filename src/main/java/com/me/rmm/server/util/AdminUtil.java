package com.me.rmm.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.util.RmmConstants;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminUtil {
    private static Logger logger = Logger.getLogger("RmmLogger");

    /** A reader for each settings module file listed in conf/RMM/admin-settings-conf.json, in the listed order. */
    public List<FileReader> getModuleFiles() {
        List<FileReader> moduleFiles = new ArrayList<>();
        try {
            File rmmConfDir = new File(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "RMM");
            JSONObject adminConf = new JSONObject(Files.readString(new File(rmmConfDir, RmmConstants.ADMIN_CONF_FILE).toPath()));
            JSONArray files = adminConf.getJSONArray("moduleFiles");
            for (int i = 0; i < files.length(); i++) {
                moduleFiles.add(new FileReader(new File(rmmConfDir, files.getString(i))));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in reading the admin settings module files", e);
        }
        return moduleFiles;
    }
}
