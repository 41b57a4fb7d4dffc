// Stand-in for the maker's ProductUrlLoader (not the real framework): hands on to the framework ProductUrlLoader (server.home/conf/product.conf).
package com.adventnet.sym.webclient.common;

public class ProductUrlLoader {
    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() { return INSTANCE; }

    public String getValue(String key) {
        return com.me.devicemanagement.framework.webclient.common.ProductUrlLoader.getInstance().getValue(key);
    }
}
