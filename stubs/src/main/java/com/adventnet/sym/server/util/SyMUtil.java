// Stand-in for the maker's DC-core SyMUtil (not the real framework): delegates to the framework SyMUtil; default time zone of the server.
package com.adventnet.sym.server.util;

import com.adventnet.persistence.Persistence;
import java.util.TimeZone;

public class SyMUtil {
    public static String getSyMParameter(String name) { return com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter(name); }
    public static String getDefaultTimeZoneID() { return TimeZone.getDefault().getID(); }
    public static Persistence getPersistence() { return com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence(); }
    public static void updateUserParameter(Long userID, String name, String value) {
        try {
            com.me.devicemanagement.framework.server.util.SyMUtil.updateUserParameter(userID, name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
