// Stand-in for the maker's DC API I18N (not the real framework): same message lookup as com.adventnet.i18n.I18N.
package com.me.dc.common.api.utils;

public class I18N {
    public static String getMsg(String key, Object[] args) throws Exception { return com.adventnet.i18n.I18N.getMsg(key, args); }
}
