/*
 * Collects shared string keys, file names and paths used by the RMM code, plus an enum that pairs
 * each service status with a numeric id.
 */
package com.me.rmm.util;

public class RmmConstants {

	public static final String ADMIN_CONF_FILE = "admin-settings-conf.json";
	public static final String RMM_SERVER_HOST = "RMM_SERVER_HOST";
	public static final String RMM_IS_ENABLE_HTTPS = "RMM_IS_ENABLE_HTTPS";

	public static final String RMM_SAML_ENABLED_AT_FIRST = "RMM_SAML_ENABLED_AT_FIRST";
	public static final String UPDATE_DEFAULT_INTEGRATION_SETTINGS = "UPDATE_DEFAULT_INTEGRATION_SETTINGS";
	public static final String DC_RMM_FW_BUILDNUMBER = "DC_RMM_FW_BUILDNUMBER";
	public static final String OPM_RMM_FW_BUILDNUMBER = "OpManager_RMM_FW_BUILDNUMBER";
	
	
	/**
	 * Key in RmmParams that RmmUtil.checkAndCreateDefaultRO reads to decide whether to create
	 * default remote offices. After a run by an admin it is set to "false".
	 */
	public static final String CREATE_DEFAULT_RO = "CREATE_DEFAULT_RO";

	/**
	 * Evaluated once at class load from server.home, pointing to a MonitoringCentral folder beside
	 * the server home.
	 */
	public static final String MONITORING_INSTALLATION_FOLDER = System.getProperty("server.home")+"/../MonitoringCentral";

	public static final String OLD_PASSWORD = "OLD_PASSWORD";
	public static final String EVENT_USER = "EVENT_USER";
	public static final String EVENT_USER_DOMAIN = "EVENT_USER_DOMAIN";
	public static final String SHORTFALL_PAGE_VISIT_COUNT = "ShortfallPageVisitCount";
	public static final String SHORTFALL_USER_RESOLVED_COUNT = "ShortfallUserResolvedCount";
	public static final String SHORTFALL_DEVICE_RESOLVED_COUNT = "ShortfallDeviceResolvedCount";
	/**
	 * The ids do not follow declaration order: RUNNING is 4, STOPPED 1, START_PENDING 2,
	 * STOP_PENDING 3 and OTHERS 255. Compare by getId rather than by ordinal.
	 */
	public static enum serviceStatus
	{
		RUNNING(4),
		STOPPED(1),
		START_PENDING(2),
		STOP_PENDING(3),
		OTHERS(255);
		private final int id;
		private serviceStatus(int id){
			this.id = id;
		}
		public int getId(){
			return id;
		}
	};


	public static final String OPM_SDP_SETTINGS = "OPM_SDP_SETTINGS";
	public static final String UEM_FEATURES = "uemFeatures";
	public static final String OPM_FEATURES = "opmFeatures";
	public static final String AUTO_SYNC = "AutoSync";
	public static final String FUTURE_SYNC = "futureSync";
	public static final String TICKET_TYPE = "ticketType";
	public static final String AUTH_KEY = "AUTH_KEY";
	public static final String OPM_DUMMY_KEY = "****************************************";
	public static final String SDPMSPRESTAPI = "SDPMSPRESTAPI";
}
