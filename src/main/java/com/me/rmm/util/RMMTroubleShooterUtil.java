/*
 * Builds and shows the page displayed when server startup fails for a known case. On class load a
 * static block resolves the product and upload-logs URLs and reads the troubleshoot switch from
 * system_properties.conf. getRootCauseSolutionForStartupFailure looks up the texts for the failure
 * case and stores them in the static fields. For a build-number mismatch it then calls
 * showSolutionPage, which calls invokeTroubleShooterWindow when the switch is "true". That method
 * starts the web server, writes the redirection HTML from those fields and opens it. The static
 * fields are the state shared between the lookup and the page generation.
 */
package com.me.rmm.util;

import com.me.devicemanagement.onpremise.start.DCStarter;
import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMTroubleShooterUtil {

	public static Logger logger = Logger.getLogger("ServerTroubleshooterLogger");

	public static String serverHome = System.getProperty("server.home");

	public static RMMTroubleShooterUtil rmmTroubleShooterUtil = null;

	/**
	 * Holds the value of enable.server.troubleshoot. It is compared with "true", ignoring case,
	 * before the page is opened.
	 */
	static String isTroubleShootEnabled;
	
	/**
	 * Page texts shared by every instance. getRootCauseSolutionForStartupFailure writes them, and
	 * invokeTroubleShooterWindow reads them when it generates the HTML.
	 */
	static String pageTitle="";
	static String heading="";
	static String unReachableMsg="";
	static String solution="";
	static String solutionDetails="";
	static String recommendation="";
	static String solutionHeading="";

	static String productUrl;
	static String uploadLogsUrl;
	static String contactSupportMsg;

	static {
		productUrl = WebServerUtil.getProductUrl();
		uploadLogsUrl = WebServerUtil.getUploadLogsUrl();
		contactSupportMsg = "If the problem persists, please <a target=\"_blank\" href=\""+ uploadLogsUrl+ "\">upload</a> the logs to support for further assistance.";

		// The flag is assigned only when system_properties.conf exists, and a file without the key
		// counts as enabled.
		String systemProperties = System.getProperty("server.home")+ "/conf/system_properties.conf";
		if (new File(systemProperties).exists()) {
			Properties prop = ServerTroubleshooterUtil.getProperties(systemProperties);
			if (prop.containsKey("enable.server.troubleshoot")) {
				isTroubleShootEnabled = prop.getProperty("enable.server.troubleshoot");
			}else {
				isTroubleShootEnabled="true";
			}
		}
	} 

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static RMMTroubleShooterUtil getInstance() {
		if (RMMTroubleShooterUtil.rmmTroubleShooterUtil == null) {
			RMMTroubleShooterUtil.rmmTroubleShooterUtil = new RMMTroubleShooterUtil();
		}
		return RMMTroubleShooterUtil.rmmTroubleShooterUtil;
	}


	public void getRootCauseSolutionForStartupFailure(String failureCase) throws Exception {
		String generalProperty = serverHome+ File.separator+ "conf"+ File.separator+ "general_properties.conf";
		String product = ServerTroubleshooterUtil.getInstance().getProperties(generalProperty).getProperty("displayname");
		pageTitle = "Unable to start "+product+" server";
		String msgHeading = "rmmcentral-support"; 
		String genSolutionHeading = ServerTroubleshooterUtil.getInstance().getString("troubleshooter_solution_header",null);
		if (genSolutionHeading.equals("")) {
			solutionHeading = "";
		} else {
			solutionHeading = "Solution";
		}

		// Each text field is cleared here only when its lookup returns an empty string. A
		// non-empty lookup is assigned only inside the switch below, so for other cases the field
		// keeps its earlier value.
		String genHeading = ServerTroubleshooterUtil.getInstance().getString(failureCase,null);
		if (genHeading.equals("")) {
			heading = "";
		}
		String genUnReachableMsg = ServerTroubleshooterUtil.getInstance().getString(failureCase+"_unreachableMsg",null);
		if (genUnReachableMsg.equals("")) {
			unReachableMsg = "";
		}

		String genSolution = ServerTroubleshooterUtil.getInstance().getString(failureCase+"_solution",null);
		if (genSolution.equals("")) {
			solution = "";
		} 

		String genSolutionDetails = ServerTroubleshooterUtil.getInstance().getString(failureCase+"_solutionDetail",null);
		if (genSolutionDetails.equals("")) {
			solutionDetails = "";
		}

		String genRecommendation = ServerTroubleshooterUtil.getInstance().getString(failureCase+"_recommendation",null);
		if (genRecommendation.equals("")) {
			recommendation = "";
		}

		String genMailContent = ServerTroubleshooterUtil.getInstance().getString(failureCase+"_mailContent",null);
		if (genMailContent.equals("")) {
			mailContent = "";
		}

		String genSubject = ServerTroubleshooterUtil.getInstance().getString(failureCase+"_mailSubject",null);
		if (genSubject.equals("")) {
			subject = "";
		}
		ServerTroubleshooterUtil.getInstance().getDBPropertiesFromFile();
		// Only the two build-number-incompatible cases produce a page. Any other failureCase
		// returns after the lookups without showing anything.
		switch (failureCase) {
		case "dcrmm_build_number_incompatible":
		case "opmrmm_build_number_incompatible":
			heading = genHeading;
			unReachableMsg = genUnReachableMsg;
			solutionDetails = genSolutionDetails;
			recommendation = genRecommendation;
			// Each template gets its own arguments: the solution takes the product name and the
			// upload-logs URL, the mail content takes the product name and msgHeading, and the
			// subject takes the product name alone.
			solution = ServerTroubleshooterUtil.getInstance().getValue(genSolution,new Object[] { product, uploadLogsUrl });
			mailContent = ServerTroubleshooterUtil.getInstance().getValue(genMailContent,new Object[] { product, msgHeading });
			subject = ServerTroubleshooterUtil.getInstance().getValue(genSubject, new Object[] { product });
			showSolutionPage(failureCase);
			break;
		}
	}

	static String mailContent = "";
	static String subject = "";

	public void showSolutionPage(String failureCase) throws Exception {
		try {
			Properties wsProps = new Properties();

			String generalProperty = serverHome+ File.separator+ "conf"+ File.separator+ "general_properties.conf";
			String product = ServerTroubleshooterUtil.getInstance().getProperties(
					generalProperty).getProperty("displayname");
			String caseName = failureCase;
			switch (caseName) {
			
			}
			
			if(isTroubleShootEnabled.equalsIgnoreCase("true")) {
				invokeTroubleShooterWindow(wsProps);
			}
		} catch (Exception e) {
			// Logged and rethrown so the caller still sees the failure.
			logger.log(Level.SEVERE,"Exception while showing the server startup failure html(maintenace_mode) to customer.",e);
			throw e;
		}
	}

	/**
	 * Errors here are logged as warnings and not rethrown.
	 */
	private static void invokeTroubleShooterWindow(Properties wsProps) {
		try {
			if (WebServerUtil.getWebServerName().equals("nginx")) {
				// An nginx server gets a standalone configuration generated from wsProps before it
				// is started.
				NginxServerUtils.generateNginxStandaloneConf(wsProps);
			}
			boolean isStarted = WebServerUtil.startWebServer(serverHome);

			// Details and recommendation are joined into a single argument.
			WebServerUtil.generateHtmlRedirectionFile(pageTitle, heading,unReachableMsg, solution, solutionDetails+recommendation,solutionHeading,contactSupportMsg);
			String pageUrlToOpen = "";
			if (!isStarted) {
				pageUrlToOpen = WebServerUtil.getServerHomeCanonicalPath()+ File.separator+ WebServerUtil.MAINTENANCE_MODE_FILE;
			} else {
				pageUrlToOpen = WebServerUtil.getServerProtocol()+ "://"
						+ WebServerUtil.getMachineName()+ ":"
						+ WebServerUtil.getAvailablePort();
			}
			// A running startup status notifier receives the URL when it is removed. Without one,
			// the page is opened in a browser instead.
			if(DCStarter.getStartupStatusNotifier() != null && DCStarter.getStartupStatusNotifier().isStatusNotifierRunning()) {
				DCStarter.getStartupStatusNotifier().removeStatusNotifier(pageUrlToOpen);
			}else {
				WebServerUtil.openBrowserUsingDCWinutil(pageUrlToOpen);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception while invoking Trouble Shooter Window ", e);
		}
	}

}
