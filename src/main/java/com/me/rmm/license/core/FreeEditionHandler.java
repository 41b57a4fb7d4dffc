package com.me.rmm.license.core;

/**
 * Limits of the RMM free edition.
 */
public class FreeEditionHandler {
    private static FreeEditionHandler handler = null;

    private static final int FREE_EDITION_USERS = 1;
    private static final int FREE_EDITION_COMPUTERS = 20;
    private static final int FREE_EDITION_MONITORING_ENDPOINTS = 5;

    public static synchronized FreeEditionHandler getInstance() {
        if (handler == null) {
            handler = new FreeEditionHandler();
        }
        return handler;
    }

    public int getFreeEditionEndpoints() {
        return FREE_EDITION_COMPUTERS + FREE_EDITION_MONITORING_ENDPOINTS;
    }

    public int getFreeEditionComputers() {
        return FREE_EDITION_COMPUTERS;
    }

    public int getFreeEditionMonitoringEndpoints() {
        return FREE_EDITION_MONITORING_ENDPOINTS;
    }

    public int getFreeEditionUsers() {
        return FREE_EDITION_USERS;
    }
}
