// Stand-in for the maker's UI message provider (not the real framework): shows a message by recording it as not hidden in the SyMParameter table ("<name>_HIDDEN" = false).
package com.me.devicemanagement.framework.webclient.message;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class MessageProvider {
    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() { return INSTANCE; }

    public void unhideMessage(String messageName) throws Exception {
        SyMUtil.updateSyMParameter(messageName + "_HIDDEN", "false");
    }
}
