// Stand-in for the maker's I18NUtil (not the real framework): the server's default locale when the host offers it (conf/locales.conf), else en_US.
package com.me.devicemanagement.framework.server.util;

import java.util.Locale;
import java.util.Properties;

public class I18NUtil {
    public static Locale getDefaultLocale() throws Exception {
        Properties locales = SyMUtil.getLocalesProperties();
        return locales != null && locales.containsKey(Locale.getDefault().toString()) ? Locale.getDefault() : Locale.US;
    }
}
