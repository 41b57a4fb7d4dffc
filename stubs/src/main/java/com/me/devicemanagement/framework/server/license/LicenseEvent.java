// Stand-in for the maker's licence-change event (not the real framework): a plain event object handed to the licence listeners.
package com.me.devicemanagement.framework.server.license;

public class LicenseEvent {
    private final long time = System.currentTimeMillis();

    public LicenseEvent() {}

    @Override
    public String toString() { return "LicenseEvent@" + time; }
}
