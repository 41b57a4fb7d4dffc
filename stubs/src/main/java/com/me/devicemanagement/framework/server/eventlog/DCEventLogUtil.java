// Stand-in for the maker's event log (not the real framework): writes each event (id, user, remarks with their I18N text) to the "EventLogger" log.
package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.i18n.I18N;

import java.util.logging.Logger;

public class DCEventLogUtil {
    private static final DCEventLogUtil INSTANCE = new DCEventLogUtil();

    public static DCEventLogUtil getInstance() { return INSTANCE; }

    public void addEvent(int eventId, String userName, Object arg2, String remarksKey, Object remarksArgs, boolean isI18N) throws Exception {
        String remarks = isI18N ? I18N.getMsg(remarksKey, remarksArgs == null ? new Object[0] : new Object[]{remarksArgs}) : remarksKey;
        Logger.getLogger("EventLogger").info("Event " + eventId + " by " + userName + ": " + remarks);
    }

    public void addEvent(int eventId, String userName, Object arg2, String remarksKey, Object remarksArgs, boolean isI18N, Object arg6) throws Exception {
        addEvent(eventId, userName, arg2, remarksKey, remarksArgs, isI18N);
    }
}
