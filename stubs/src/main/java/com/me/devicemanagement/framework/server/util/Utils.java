// Stand-in for the maker's framework Utils (not the real framework): formats times as dates / date-times in the server's locale and time zone.
package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static String getDate(long timeMillis) throws Exception { return new SimpleDateFormat("MMM d, yyyy").format(new Date(timeMillis)); }
    public static String getTime(Long timeMillis) { return new SimpleDateFormat("MMM d, yyyy hh:mm a").format(new Date(timeMillis)); }
}
