// Stand-in for the maker's ProductUrlLoader (not the real framework): product values (e.g. productcode) from server.home/conf/product.conf.
package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

public class ProductUrlLoader {
    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() { return INSTANCE; }

    public String getValue(String key) {
        try {
            return FileAccessUtil.readProperties(System.getProperty("server.home") + "/conf/product.conf").getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }
}
