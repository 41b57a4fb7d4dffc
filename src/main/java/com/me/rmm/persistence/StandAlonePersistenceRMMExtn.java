/*
 * Runs as a standalone program that starts the database through the inherited persistence support,
 * drops one fixed database and one role, then stops the database. startServer brackets
 * cleanupDatabase between startDB and stopDB. cleanupDatabase reads the connection URL, superuser
 * password and role name from conf/database_params.conf under the server.home directory. main
 * turns the outcome into the process exit code.
 */
package com.me.rmm.persistence;

import com.adventnet.persistence.StandAlonePersistenceExtn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandAlonePersistenceRMMExtn extends StandAlonePersistenceExtn {

	private static final Logger LOGGER = Logger.getLogger(StandAlonePersistenceRMMExtn.class.getName());

	/**
	 * Exit code 0 means startServer returned normally, and 1 means any exception reached here,
	 * after its stack trace is printed.
	 */
	public static void main(String[] args) {
		try {
			StandAlonePersistenceRMMExtn sa = new StandAlonePersistenceRMMExtn();
			sa.startServer();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void startServer() throws Exception {
		// The database has to be up before cleanupDatabase can connect, so this call must come
		// first.
		super.startDB();
		try {
			cleanupDatabase();
		} finally {
			// The finally block stops the database even when cleanupDatabase throws, so a failed
			// cleanup does not leave the server running.
			super.stopDB();
		}
	}

	public void cleanupDatabase() throws SQLException {
		try {
			LOGGER.log(Level.INFO,"Inside StandAlonePersistenceRMMExtn:cleanupDatabase()");
			Properties dbProps = new Properties();
			String dbConfFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "database_params.conf";
			File dbConfF = new File(dbConfFile);
			// When the config file is absent, dbProps stays empty, url is null and the connection
			// attempt below fails. A file that exists but cannot be read is rethrown unchecked.
			if (dbConfF.exists()) {
				try (FileInputStream fis = new FileInputStream(dbConfFile)) {
					dbProps.load(fis);
				} catch (FileNotFoundException dc) {
					throw new RuntimeException(dc);
				} catch (IOException ioc) {
					throw (new RuntimeException(ioc));
				}
			}
			String url = dbProps.getProperty("url");
			String superUserPassword = dbProps.getProperty("superuser_pass");
			String username = dbProps.getProperty("r_username");
			// The connection logs in as the fixed superuser name, not as r_username, because that
			// role is the one being dropped.
			String superUser = "postgres";
			LOGGER.log(Level.INFO,"Trying to connect to DC DB...");
			try (Connection newConnection = DriverManager.getConnection(url, superUser, superUserPassword)) {
				// Each drop has its own try block, so a failed database drop, for example one that
				// does not exist, still lets the role drop run. Both failures are only printed and
				// never thrown.
				try {
					try (Statement dropDB = newConnection.createStatement()) {
						LOGGER.log(Level.INFO,"Dropping DC DB...");
						dropDB.execute("drop database desktopcentral");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					try (Statement dropRole = newConnection.createStatement()) {
						LOGGER.log(Level.INFO,"Dropping the MEDC role...");
						// The role name is the r_username property appended to the statement text
						// as it stands.
						dropRole.execute("drop role " + username);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException sqlt) {
			throw sqlt;
		}
	}
}
