// Stand-in for the maker's I18N (not the real framework): looks a key up in the host's then the project's message file under server.home/conf, {0} args via MessageFormat, falls back to the key.
package com.adventnet.i18n;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import java.io.File;
import java.text.MessageFormat;

public class I18N {
    private static final String[] FILES = {"conf/ApplicationResources.properties", "conf/RMM/ApplicationResources_rmm.properties"};

    public static String getMsg(String key, Object... args) throws Exception {
        for (String name : FILES) {
            File file = new File(System.getProperty("server.home"), name);
            String msg = file.exists() ? FileAccessUtil.readProperties(file.getPath()).getProperty(key) : null;
            if (msg != null) return args == null || args.length == 0 ? msg : MessageFormat.format(msg, args);
        }
        return key;
    }
}
