/*
 * Static helpers for the RMM module: a name/value store in the RmmParams table, role and product
 * lookups, settings from the monitoring installation, and one-time creation of default remote
 * offices. Values written by saveOrUpdateRmmParam are read back by getValueFromRmmParam.
 * checkAndCreateDefaultRO uses that pair as a run-once flag under CREATE_DEFAULT_RO. Most methods
 * log failures and return null or nothing rather than throwing. getProductList instead passes
 * DataAccessException up.
 */
package com.me.rmm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.manageengine.ads.fw.util.JSONUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.server.dao.RoleManagementDao;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class RmmUtil{

	private static Logger logger = Logger.getLogger("RmmLogger");
	private static RoleManagementDao roleManagementDao = new RoleManagementDao();

	/**
	 * Maps a login to its user-management role, then to the RmmRole row linked to that role.
	 * Returns null for a null loginId, when no RmmRole row matches, or when the lookup fails.
	 */
	public static Long getRmmRoleId(Long loginId) {
		try {
			if(loginId == null){
				return null;
			}
			Long umRoleId = DCCoreUserHandler.getRoleIdForUser(loginId);
			DataObject dataObject = roleManagementDao.getRmmRoleByUMRoleId(umRoleId);
			if(dataObject != null && dataObject.size("RmmRole")>0) {
				Row row = dataObject.getRow("RmmRole");
				return (Long) row.get("RMM_ROLE_ID");
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"DataAccess Error in getting RMM role ID",e);
		}
		return null;
	}

	/**
	 * Only rows marked ACTIVE = "Y" match, so a parameter saved as inactive reads as null. If
	 * several rows match, the value of the first one is returned as a string.
	 */
	public static String getValueFromRmmParam(String key){
		Persistence persistence = AdsCommonUtilExtn.getPersistence();
		Criteria criteria = new Criteria(new Column("RmmParams", "PARAM_NAME"), key, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(new Column("RmmParams", "ACTIVE"), "Y", QueryConstants.EQUAL));
		try{
			DataObject dataObject = persistence.get("RmmParams", criteria);
			if(dataObject.isEmpty()){
				return null;
			}
			return dataObject.getFirstRow("RmmParams").get("PARAM_VALUE").toString();
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"Exception in getting value from RmmParams.KEY="+key,e);
		}
		return null;
	}
	/**
	 * Saves the parameter as active.
	 */
	public static void saveOrUpdateRmmParam(String key, Object value) {
		saveOrUpdateRmmParam(key, value, true);
	}
	public static void saveOrUpdateRmmParam(String key, Object value, Boolean isActive) {
		Persistence persistence = AdsCommonUtilExtn.getPersistence();
		// The lookup ignores ACTIVE, so an existing inactive row is updated in place rather than
		// duplicated.
		Criteria criteria = new Criteria(new Column("RmmParams", "PARAM_NAME"), key, QueryConstants.EQUAL);
		try{
			DataObject dataObject = persistence.get("RmmParams", criteria);
			Row row = new Row("RmmParams");
			if(!dataObject.isEmpty()){
				row = dataObject.getFirstRow("RmmParams");
			}
			// Inactive parameters are stored with "D". MODIFIED_TIME is set to the current epoch
			// milliseconds on every save.
			row.set("ACTIVE", isActive ? "Y" : "D");
			row.set("PARAM_NAME", key);
			row.set("PARAM_VALUE", value);
			row.set("MODIFIED_TIME", System.currentTimeMillis());
			// The same emptiness check picks update for an existing row and add for a new one.
			if(!dataObject.isEmpty()){
				dataObject.updateRow(row);
				persistence.update(dataObject);
			}else{
				dataObject.addRow(row);
				persistence.add(dataObject);
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"Exception in saving RmmParams. Key="+key,e);
		}
	}

	public static String getHomeURI(Long productId) {
		return AdsCommonUtilExtn.getProductParamValue(productId, "HOME_URI_FOR_LEFT_PANE");
	}

	/**
	 * Returns every non-custom ADSProducts row as JSON, ordered by PRIORITY_ID.
	 */
	public static JSONArray getProductList() throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ADSProducts"));
		sq.addSelectColumn(Column.getColumn("ADSProducts", "*"));
		sq.addSortColumn(new SortColumn("ADSProducts", "PRIORITY_ID", true));
		sq.setCriteria(new Criteria(Column.getColumn("ADSProducts", "IS_CUSTOM_APP"), false, QueryConstants.EQUAL));
		DataObject dao = AdsCommonUtilExtn.getPersistence().get(sq);
		return JSONUtil.getTableDataAsJSON(dao, "ADSProducts");
	}

	/**
	 * Reads key from conf/RMM/rmm-product.conf under the monitoring folder. A missing key returns
	 * an empty string, while a read failure leaves the result null, so callers can tell the two
	 * apart.
	 */
	public static String getProductPropertyFromMonitoring(final String key) {
		logger.log(Level.INFO,"Reading property:{0} from monitoring rmm-product.conf",key);
		String value = null;
		try {
			String fname = RmmConstants.MONITORING_INSTALLATION_FOLDER+File.separator+"conf"+File.separator+"RMM/rmm-product.conf";
			Properties props = FileAccessUtil.readProperties(fname);
			value = props.getProperty(key);
			if(value == null){
				value = "";
			}
		} catch (final Exception ex) {
			logger.log(Level.WARNING,"Caught exception while getting product property from monitoring: "+ key,ex);
		}
		return value;
	}

	/**
	 * Uses the JVM default locale only when the locales properties list it. For example, a listed
	 * de_DE returns "de_DE", while an unlisted locale or missing properties returns "en_US".
	 */
	public static String getDefaultLocale() {
		String languageCode = "en";
		String countryCode = "US";
		Properties localeProp = SyMUtil.getLocalesProperties();
		if(localeProp!=null) {
			Locale systemLocale = Locale.getDefault();
			if(localeProp.containsKey(systemLocale.toString())) {
				languageCode = systemLocale.getLanguage();
				countryCode = systemLocale.getCountry();
			}
		}
		Locale defaultLocale = new Locale(languageCode, countryCode);
		return defaultLocale.toString();
	}
	
	/**
	 * Synchronized so concurrent calls run one after another. The thread's skip-customer-filter
	 * value is saved first and restored in finally, even when an exception is logged.
	 */
	public static synchronized void checkAndCreateDefaultRO(){
		String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
		try {
			// Boolean.parseBoolean treats a missing parameter (null), or any value other than
			// "true" ignoring case, as false, and then nothing runs.
			Boolean createDefaultRO = Boolean.parseBoolean(getValueFromRmmParam(RmmConstants.CREATE_DEFAULT_RO));
			if(createDefaultRO) {
				Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
				Boolean isAuthorized = DMUserHandler.isUserInRole(loginId, "CA_Write");
				if(isAuthorized) {
					Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
					String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					// The customer filter is turned off for this thread so the DAO query runs
					// without per-customer filtering.
					CustomerInfoThreadLocal.setSkipCustomerFilter("true");
					List<Map> customers = new RemoteOfficeDao().getCustomersWithoutDefaultRO(userId);
					logger.log(Level.INFO, "RMM : Creating Default RO as user : {0}", loginUserName);
					createDefaultROForCustomers(customers);
					// Only a run by an admin clears the flag. A non-admin user with CA_Write
					// creates offices but leaves the flag set, so later calls query again for
					// customers still lacking a default office.
					Boolean isAdmin = DMUserHandler.isUserInAdminRole(loginId);
					if(isAdmin) {
						saveOrUpdateRmmParam(RmmConstants.CREATE_DEFAULT_RO, "false");
					}
					logger.log(Level.INFO, "RMM :::: Default RO Creation COMPLETED ::::");
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in checkAndCreateDefaultRO for RMM", e);
		}finally {
			CustomerInfoThreadLocal.setSkipCustomerFilter(skipCustomerFilter);
		}
	}
	
	/**
	 * Each customer map must hold CUSTOMER_ID as a Long and CUSTOMER_NAME as a String. The default
	 * replication policy is added first, then the default remote office is created with the name
	 * passed in the properties.
	 */
	private static void createDefaultROForCustomers(List<Map> customerList) {
		for(Map customer : customerList) {
			Long customerID = (Long) customer.get("CUSTOMER_ID");
			String customerName = (String) customer.get("CUSTOMER_NAME");
			logger.log(Level.INFO, "RMM : Going to create Default RO for customer - {0}", customerID);
			ReplicationPolicyUtil.addDefaultReplicationpolicy(customerID,null);
			Properties customerInfo = new Properties();
			customerInfo.put("CUSTOMER_NAME", customerName);
			BranchOfficeUtil.createDefaultRO(customerID,customerInfo);
		}
	}
}
