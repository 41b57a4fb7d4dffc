/*
 * Starts and stops dependent products through the single startup and shutdown extensions. On a
 * fresh start it also applies a default time zone and the installer locale to user profiles. The
 * RmmParams row RMM_FRESH_START acts as a one-shot flag: when its value parses as true, profiles
 * are updated and the flag is then written as false, so later starts skip this step.
 */
package com.me.rmm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.server.service.DCServiceHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.rmm.server.SingleShutDownExtn;
import com.me.rmm.server.SingleStartUpExtn;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMStartService implements Service {
	private static Logger logger = Logger.getLogger("RmmLogger");
	@Override
	public void create (final DataObject dataobject) throws Exception {
	}

	@Override
	public void start() throws Exception {
		logger.log(Level.INFO,"Starting dependent products");
		new SingleStartUpExtn().startServer();
        Criteria freshStartCriteria = new Criteria(Column.getColumn("RmmParams", "PARAM_NAME"), "RMM_FRESH_START", QueryConstants.EQUAL, false);
        // With no RMM_FRESH_START row, the fresh-start handling is skipped entirely.
        DataObject dataObject = DataAccess.get("RmmParams", freshStartCriteria);
        if(!dataObject.isEmpty()){
        	Row row = dataObject.getRow("RmmParams");
        	// Boolean.valueOf yields true only for "true" ignoring case; any other value,
        	// including null, counts as not fresh.
        	Boolean isFreshStart = Boolean.valueOf(row.getString("PARAM_VALUE"));
        	if(isFreshStart){
        		try {
       			 Locale userLocale; 
       			 // When the installer locale cannot be read, only the message is logged and the
       			 // default locale is used.
       			 try {userLocale = DCServiceHandler.getLocaleFromInstallShieldSetup();} 
       		     catch (Exception e) {
       		         logger.warning(e.getMessage());
       		         userLocale = I18NUtil.getDefaultLocale();
       		     }
                 // No criteria is set on this query, so the time zone and locale columns are set
                 // on AaaUserProfile without a row filter.
                 UpdateQuery updateQuery = new UpdateQueryImpl("AaaUserProfile");
		         updateQuery.setUpdateColumn("TIMEZONE", SyMUtil.getDefaultTimeZoneID());
		         updateQuery.setUpdateColumn("LANGUAGE_CODE", userLocale.getLanguage());
 			     updateQuery.setUpdateColumn("COUNTRY_CODE", userLocale.getCountry());
		         DataAccess.update(updateQuery);
		 	     } catch (Exception e) {
		             logger.log(Level.SEVERE, "Exception while updating default admin time zone value...", e);
		         }
                 // This runs even when the profile update failed, so the fresh-start step is tried
                 // only once; an exception here propagates out of start.
                 UpdateQuery updateQuery = new UpdateQueryImpl("RmmParams");
           		updateQuery.setCriteria(freshStartCriteria);
           		updateQuery.setUpdateColumn("PARAM_VALUE", "false");
           		DataAccess.update(updateQuery);
        	}
        }
	}
	
	@Override
	public void stop() throws Exception {
		logger.log(Level.INFO,"Stopping dependent products");
		new SingleShutDownExtn().stopServer();
	}

	@Override
	public void destroy() throws Exception {
		logger.log(Level.INFO,"Stopping dependent products");
		// Repeats the shutdown done in stop, so stopServer runs twice when both stop and destroy
		// are called.
		new SingleShutDownExtn().stopServer();
	}

}
