/*
 * Ties the RMM module into the service lifecycle: start loads per-customer managed endpoint counts
 * from the RmmManagedEndpoints table into the RMMManagedEndpoints singleton, and stop writes
 * whatever that singleton holds back to the table. Start also registers a global task listener,
 * records the server startup, grants the read-only database role its table access once after an
 * upgrade, triggers a license migration and compares the management and monitoring framework build
 * numbers. These startup steps run in a fixed order inside one try block. An exception from any
 * step that throws skips all later steps, but it is logged and does not fail start itself.
 */
package com.me.rmm.util;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.database.core.RemoteDBAccessUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.task.GlobalTaskHandler;
import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;
import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.license.core.RmmEndpointEntity;
import com.me.rmm.license.task.RMMGlobalTask;
import com.me.rmm.server.util.RMMServerBuildHistoryProvider;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMService implements Service
{
    private static Logger logger = Logger.getLogger("RmmLogger");
    /**
     * Read once at class load; when server.home is unset this is null, and the paths built from it
     * begin with the text "null".
     */
    public static String serverHome = System.getProperty("server.home");
    public static String dbSettingsConf = System.getProperty("server.home") + File.separator + "conf" + File.separator + "dbSettings.conf";
    @Override
    public void create(final DataObject dataobject) throws Exception
    {
    }
    
    @Override
    public void start() throws Exception
    {
        logger.log(Level.INFO,"Starting RMM Service...");
        try {
            // The listener is registered first, so it is in place even if a later startup step
            // throws.
            GlobalTaskHandler.getInstance().addGlobalTaskListener(new RMMGlobalTask());
            RMMServerBuildHistoryProvider.getInstance().updateServerStartup();
            logger.log(Level.INFO,"Getting the managed endpoints count details from DB");
            // Fills the singleton that stop later writes back; if this load fails it only logs,
            // and the singleton keeps its previous contents.
            updateEndpointsCountInMemory();
            logger.log(Level.INFO,"Add permission to readonly user");
            grantsReadOnlyUserTableAccess();
            RMMLicenseUtil.getInstance().triggerOPMFreeEditionMigration();
            // Runs last; a non-numeric build number makes Integer.parseInt throw, and that
            // exception lands in the catch below.
            rmmOpmCompatablityCheck();
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception occurred while Starting the RMM Service",e);
        }
    }
    
    /**
     * Static wrapper that passes the flag to EnforceSecurePortUtil.enforceInsecureComm and logs,
     * rather than rethrows, any exception, so a caller gets no failure signal.
     */
    public static void rmmEnableHttps(boolean isAutoEnforce){
        try {
            EnforceSecurePortUtil.enforceInsecureComm(isAutoEnforce);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error when enabling HTTPS in RMM", ex);
        }
    }
    
    @Override
    public void stop() throws Exception
    {
        logger.log(Level.INFO,"Stopping RMMService...");
        try {
            logger.log(Level.INFO,"Getting the count details from RMMManagedEndpoints Class");
            // Any failure is logged and swallowed, so this step never stops shutdown.
            updateEndpointsCountInDB();
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception occurred while updating the endpoints count",e);
        }
    }
    
    @Override
    public void destroy() throws Exception
    {
    }
    
    /**
     * Rebuilds the in-memory endpoint list from the database. The inner join keeps only
     * RmmManagedEndpoints rows whose CUSTOMER_ID also exists in CustomerInfo. Each kept row
     * becomes one RmmEndpointEntity keyed by customer name, and the finished list replaces the
     * singleton's list in one call. Any exception is logged, and the singleton is left unchanged.
     */
    private void updateEndpointsCountInMemory() {
    	logger.log(Level.INFO,"Inside updateEndpointsCountInMemory method..");
        try{
        	List<RmmEndpointEntity> rmmEndpointEntities=new ArrayList<>();
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("RmmManagedEndpoints"));
            selectQuery.addJoin(new Join("RmmManagedEndpoints", "CustomerInfo", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            final DataObject detailsDO = SyMUtil.getPersistence().get(selectQuery);
            Iterator itr=detailsDO.getRows("RmmManagedEndpoints");
            while(itr.hasNext()) {
            	Row productRow = (Row)itr.next();
            	// The column values are cast straight to Long, so a null column becomes a null
            	// count on the entity.
            	Long customerID = (Long)productRow.get("CUSTOMER_ID");
            	Long computersCount = (Long) productRow.get("MANAGED_COMPUTERS");
            	Long mobileDevicesCount = (Long) productRow.get("MANAGED_MOBILE_DEVICES");
            	Long opmDevicesCount = (Long)productRow.get("MANAGED_OPM_DEVICES");
            	// The id is turned into a name here, and updateEndpointsCountInDB turns the name
            	// back into an id, so these two lookups must stay inverse for the write-back to
            	// reach the same row.
            	String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerID);
            	final RmmEndpointEntity rmmEndpointEntity = new RmmEndpointEntity(customerName);
            	rmmEndpointEntity.setOpmEndpointsCount(opmDevicesCount);
            	rmmEndpointEntity.setMdmEndpointsCount(mobileDevicesCount);
            	rmmEndpointEntity.setDcEndpointsCount(computersCount);
            	rmmEndpointEntities.add(rmmEndpointEntity);            	
            }
            logger.log(Level.INFO,"RmmEndpointEntity.."+rmmEndpointEntities.toString());
            RMMManagedEndpoints.getInstance().setRmmEndpointEntities(rmmEndpointEntities);
        }
        catch(Exception e){
        	logger.log(Level.SEVERE,"Exception in updating count details:"+e.getMessage(),e);
        }
    }
    /**
     * Writes the singleton's list back. It loads the same joined rows as
     * updateEndpointsCountInMemory, then finds the row whose CUSTOMER_ID matches each entity in
     * that loaded DataObject. It updates that row or adds a new one, and a single persistence
     * update at the end saves all the changes. Rows for customers missing from the list are left
     * untouched.
     */
    private void updateEndpointsCountInDB(){
    	try{
    		logger.log(Level.INFO,"Inside updateEndpointsCountInDB method..");
        	  final SelectQuery selectQuery = new SelectQueryImpl(new Table("RmmManagedEndpoints"));
              selectQuery.addJoin(new Join("RmmManagedEndpoints", "CustomerInfo", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
              selectQuery.addSelectColumn(Column.getColumn(null, "*"));
              final DataObject detailsDO = SyMUtil.getPersistence().get(selectQuery);  	
              final List<RmmEndpointEntity> rmmEndpointEntities= RMMManagedEndpoints.getInstance().getRmmEndpointEntities();	 
              rmmEndpointEntities.stream().forEach(e -> {
            	  String customerName = e.getCustomerName();
            	  Long customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
            	  logger.log(Level.INFO,"updating count details for customer "+customerName+" with endpoint entity :: {0}",e.toString());
            	  // A failure for one entity is logged and the loop moves on, so the other
            	  // customers are still written.
            	  try{
              	  Criteria criteria=new Criteria(Column.getColumn("RmmManagedEndpoints", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                  // The lookup searches only the DataObject loaded above, not the table; when no
                  // loaded row matches, a new row stamped with the current time is added instead.
                  Row productRow = detailsDO.getRow("RmmManagedEndpoints",criteria);
                  if(productRow==null){
                	   productRow = new Row("RmmManagedEndpoints");
                       productRow.set("CUSTOMER_ID", customerID);
                       productRow.set("MANAGED_COMPUTERS", e.getDcEndpointsCount());
                       productRow.set("MANAGED_MOBILE_DEVICES", e.getMdmEndpointsCount());
                       productRow.set("MANAGED_OPM_DEVICES", e.getOpmEndpointsCount());
                       productRow.set("UPDATED_TIME", System.currentTimeMillis());
                       detailsDO.addRow(productRow);
                  }
                  else{
                	  productRow.set("MANAGED_COMPUTERS", e.getDcEndpointsCount());
                      productRow.set("MANAGED_MOBILE_DEVICES", e.getMdmEndpointsCount());
                      productRow.set("MANAGED_OPM_DEVICES", e.getOpmEndpointsCount());
                      productRow.set("UPDATED_TIME", System.currentTimeMillis());
                      detailsDO.updateRow(productRow);
                     
                  	}     
            	  }
              catch(Exception ex){
      			logger.log(Level.SEVERE,"DataAccess Exception in updating count details:"+ex.getMessage(),ex);
                      }    
              });
                // If this update throws, the outer catch logs it and stop still completes.
                SyMUtil.getPersistence().update(detailsDO);
                logger.log(Level.INFO,"Updated the count details in DB");       
            }
            catch(Exception e){
    			logger.log(Level.SEVERE,"Exception in updating count details:"+e.getMessage(),e);
                }
    }

    /**
     * Compares the RMM framework build numbers of management and monitoring and reports a mismatch
     * @throws java.lang.Exception
     */
    private void rmmOpmCompatablityCheck() throws Exception {
        logger.log(Level.INFO, "RMM OPM compatibility");
        String dcRmmFwBuildNoStr = (String)RmmProductLoader.getInstance().getValue("rmm_fw_buildnumber");
        String opmRmmFwBuildNoStr = RmmUtil.getProductPropertyFromMonitoring("rmm_fw_buildnumber");
        // Both values must be present to compare them; a null for either only logs a warning and
        // skips the comparison.
        boolean isToProceed = true;
        if(dcRmmFwBuildNoStr == null) {
            logger.log(Level.WARNING, "RMM FW build number for management is empty");
            isToProceed = false;
        }

        if(opmRmmFwBuildNoStr == null) {
            logger.log(Level.WARNING, "RMM FW build number for monitoring is empty");
            isToProceed = false;
        }
        if(isToProceed) {
            logger.log(Level.INFO, "RMM OPM compatibility : DC_RMM_FW - {0} & OPM_RMM_FW - {1}", new Object[] {dcRmmFwBuildNoStr, opmRmmFwBuildNoStr});
            int dcRmmFwBuildNo = Integer.parseInt(dcRmmFwBuildNoStr);
            int opmRmmFwBuildNo = Integer.parseInt(opmRmmFwBuildNoStr);
            // For example, management 100 with monitoring 105 takes this branch and reports
            // dcrmm_build_number_incompatible. The values 105 and 100 report the opm case, and
            // equal numbers report nothing.
            if(dcRmmFwBuildNo < opmRmmFwBuildNo) {
                logger.log(Level.WARNING, "DC build not compatible. DcRmmFwBuild :: {0} OpmRmmFwBuild :: {1}", new Object[] {dcRmmFwBuildNo, opmRmmFwBuildNo});
                buildNumberInCompatibilityFound("dcrmm_build_number_incompatible");
            } else if(dcRmmFwBuildNo > opmRmmFwBuildNo) {
                logger.log(Level.WARNING, "OPM build not compatible. DcRmmFwBuild :: {0} OpmRmmFwBuild :: {1}", new Object[] {dcRmmFwBuildNo, opmRmmFwBuildNo});
                buildNumberInCompatibilityFound("opmrmm_build_number_incompatible");
            }
        }
    }
    
    /**
     * Collects diagnostics for a startup failure: it copies debugger logs from the conf directory,
     * copies bin/server.lock into the logs only when that file exists, then asks
     * RMMTroubleShooterUtil for the root cause of the given failure case. Only that last step is
     * guarded, so an exception from the copy calls reaches the caller.
     */
    public void buildNumberInCompatibilityFound(String failureCase) {
        ServerTroubleshooterUtil.copyDebuggerLogs(serverHome + File.separator + "conf");
        String serverLockFileNameFull = serverHome +File.separator + "bin" + File.separator +"server.lock";
        if (new File(serverLockFileNameFull).exists()) {
            ServerTroubleshooterUtil.copyFilesToLog(serverLockFileNameFull, "server.lock");
        }
        try {
            RMMTroubleShooterUtil.getInstance().getRootCauseSolutionForStartupFailure(failureCase);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting root cause for a failure :: " + failureCase, e);
        }
    }
    
    
    /**
     * Runs only while the RmmParams flag FIRST_START_AFTER_UPGRADE equals "true", ignoring case.
     * It reads the decrypted password stored for USERNAME 'postgres' in DBCredentialsAudit,
     * connects as postgres with it, and sets up schema and table privileges for the medc role. The
     * flag is reset to false only after every statement succeeds, so a failed run is tried again
     * on the next start.
     */
    public void grantsReadOnlyUserTableAccess() {
        logger.log(Level.INFO,"Inside grantsReadOnlyUserTableAccess()");
        
       String firstStart= RmmUtil.getValueFromRmmParam("FIRST_START_AFTER_UPGRADE");
        
       logger.log(Level.INFO, "Flag value : " +firstStart);
        
        if(firstStart.equalsIgnoreCase("true"))
        {
                logger.log(Level.INFO,"Inside the function");
                    Properties dbProps = RemoteDBAccessUtil.getDBProps();
            // The column gets an SCHAR definition so the SQL generator wraps it in the
            // database-specific decryption expression instead of reading the stored value as it
            // is.
            Column col = new Column("DBCredentialsAudit","PASSWORD");
            ColumnDefinition colDef =new ColumnDefinition();
            colDef.setColumnName("PASSWORD");
            colDef.setDataType("SCHAR");
            col.setDefinition(colDef);

            // Get the super user password from db table
            String superUserPassword = null;
            logger.log(Level.INFO, "Getting the superuser password from tables...");
            try (Connection connection = DriverManager.getConnection(dbProps.getProperty("url"), dbProps.getProperty("username"), dbProps.getProperty("password"));) {
                // Postgres adapter used to build the decryption query for the stored password
                Properties clonedProps= new Properties();
                // The adapter and generator overrides go into a copy, so the properties used for
                // both connections keep their original values.
                clonedProps.putAll(dbProps);
                clonedProps.setProperty("dbadapter", "com.adventnet.db.adapter.postgres.DMPostgresDBAdapter");
                clonedProps.setProperty("sqlgenerator", "com.adventnet.db.adapter.postgres.DCPostgresSQLGenerator");
                DBAdapter dbAdapter = PersistenceInitializer.createDBAdapter(clonedProps);
                dbAdapter.initialize(clonedProps);
                try (Statement stmt = connection.createStatement();) {
                    String decryptColSQl = dbAdapter.getSQLGenerator().getDBSpecificDecryptionString(col,dbAdapter.getSQLGenerator().getDBSpecificColumnName("PASSWORD"));
                    String selectSQL = "SELECT  "+decryptColSQl+" FROM "
                        + dbAdapter.getSQLGenerator().getDBSpecificTableName("DBCredentialsAudit")
                        + " WHERE " + dbAdapter.getSQLGenerator().getDBSpecificColumnName("USERNAME") +" = 'postgres'";
                    try (ResultSet rs = stmt.executeQuery(selectSQL);) {
                        // Only the first matching row is read; with no match the password stays
                        // null and is passed as null to the second connection.
                        if (rs.next()) {
                            superUserPassword = rs.getString(1);
                        }
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception occurred while getting superuser password", e);
            }

            String readOnlyUser = "medc";
            String database = "rmmcentral";
            String defaultUser = "dcuser";

            try (Connection connection = DriverManager.getConnection(dbProps.getProperty("url"), "postgres", superUserPassword);) {
                logger.log(Level.INFO, "Connection established...");
                try (Statement stmt = connection.createStatement();) {
                    logger.log(Level.INFO, "Providing the access to readonly user to table permission..");
                    // The revoke clears earlier schema privileges of the read-only role and of
                    // public, and the grants below then add back connect, usage and select.
                    stmt.execute("REVOKE ALL ON SCHEMA public FROM \"" + readOnlyUser + "\", public");
                    stmt.execute("GRANT CONNECT ON DATABASE \"" + database + "\" TO \"" + readOnlyUser + "\"");
                    stmt.execute("GRANT USAGE ON SCHEMA public TO \"" + readOnlyUser + "\"");
                    stmt.execute("GRANT SELECT ON ALL TABLES IN SCHEMA public TO \"" + readOnlyUser + "\"");
                    // The grant above covers existing tables only; this default privilege also
                    // lets medc select from tables that dcuser creates later in schema public.
                    stmt.execute("ALTER DEFAULT PRIVILEGES FOR ROLE \"" + defaultUser +"\" IN SCHEMA public GRANT SELECT ON TABLES TO \"" + readOnlyUser + "\"");
                    logger.log(Level.INFO, "Access to readonly user has been completed...");
                }
                // This sits inside the try after the statements, so an error in any grant leaves
                // the flag true.
                RmmUtil.saveOrUpdateRmmParam("FIRST_START_AFTER_UPGRADE", "false");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error occurred while creating medc user", e);
            }
        }        
    }
}
