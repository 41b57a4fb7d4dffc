/*
 * Answers license questions for the remote monitoring product: managed endpoint counts per
 * product, the licensed endpoint limit, whether that limit is reached or exceeded, the license
 * type, and free-edition setup state. Counts come from the RMMManagedEndpoints singleton. Limits
 * come from RMMLicenseProvider module properties or from FreeEditionHandler, chosen by the license
 * type letter, where F is free, T is evaluation and R is registered. The no-argument limit checks
 * fetch the limit through RMMLicenseProvider's RMMLicenseAPI, so whichever implementation it
 * returns supplies that limit.
 */
package com.me.rmm.license.core;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.dconpremise.server.license.DCGeneralLicenseImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMGeneralLicenseImpl extends DCGeneralLicenseImpl implements RMMLicenseAPI {
	private Logger logger = Logger.getLogger("RmmLogger");

	@Override
	public int getManagedEndpointsCount() {
		int endpointsCount = RMMManagedEndpoints.getInstance().getTotalEndpoints().intValue();
		return endpointsCount;
	}

	@Override
	public int getManagedEndpointsCount(String productTag) {
		// A null tag falls back to the total across all products.
		if (productTag == null) {
			return getManagedEndpointsCount();
		}
		if (productTag.equalsIgnoreCase("OpManager")) {
			return RMMManagedEndpoints.getInstance().getTotalOpmEndpoints().intValue();
		}
		// The DC figure is the sum of the DC and MDM totals, so 40 DC plus 10 MDM endpoints gives
		// 50; any other tag gives 0.
		if (productTag.equalsIgnoreCase("DC")) {
			return ((RMMManagedEndpoints.getInstance().getTotalDcEndpoints().intValue()) 
					+ (RMMManagedEndpoints.getInstance().getTotalMdmEndpoints().intValue()));
		}
		return 0;
	}
	
	@Override
	public String getNoOfWorkstationEndpointLicense() {	
		String propertyKey = "NumberOfEndpoint";
		Properties endPointManagementProps = null;
		endPointManagementProps = RMMLicenseProvider.getInstance().getModuleProperties("EndpointManagement");		
		// Without EndpointManagement module properties the limit comes from the license type: T is
		// "unlimited", F is the free-edition count as text, and any other type is null.
		if (endPointManagementProps == null) {
			String licenseType = RMMLicenseProvider.getInstance().getLicenseType();
			if ((licenseType != null) && (licenseType.equalsIgnoreCase("T"))) {
				return "unlimited";
			} 
			if ((licenseType != null) && (licenseType.equalsIgnoreCase("F"))) {
				int freeEditionEndpoints = FreeEditionHandler.getInstance().getFreeEditionEndpoints();
				return String.valueOf(freeEditionEndpoints);
			}
			return null;
		}
		// Returns the raw text of NumberOfEndpoint, which is null if the key is absent.
		String numberOfEndpoint = endPointManagementProps.getProperty(propertyKey);	
		return numberOfEndpoint;
	}

	@Override
	public boolean isEndpointsLicenseReached() {
		boolean isEndpointsLicenseReached = false;
		String licenseEndpoints = RMMLicenseProvider.getInstance().getRMMLicenseAPI().getNoOfWorkstationEndpointLicense();
		// A null, empty or "unlimited" limit means there is no cap, so the result stays false.
		if ((licenseEndpoints != null) && (!licenseEndpoints.equalsIgnoreCase("unlimited")) && (!licenseEndpoints.isEmpty())) {
			// Integer.parseInt throws NumberFormatException if the stored limit is not numeric.
			int endpointsAllowed = Integer.parseInt(licenseEndpoints);
			int managedEndpoints = getManagedEndpointsCount();
			// Reached uses >=, while exceeded uses >. With a limit of 50, 50 managed endpoints is
			// reached but not exceeded, and 51 is both.
			if (managedEndpoints >= endpointsAllowed) {
				isEndpointsLicenseReached = true;
			}			
		}
		return isEndpointsLicenseReached;
	}
	
	@Override
	public boolean isEndpointsLicenseExceeded() {
		boolean isEndpointsLicenseReached = false;
		String licenseEndpoints = RMMLicenseProvider.getInstance().getRMMLicenseAPI().getNoOfWorkstationEndpointLicense();
		if ((licenseEndpoints != null) && (!licenseEndpoints.equalsIgnoreCase("unlimited")) && (!licenseEndpoints.isEmpty())) {
			int endpointsAllowed = Integer.parseInt(licenseEndpoints);
			int managedEndpoints = getManagedEndpointsCount();
			if (managedEndpoints > endpointsAllowed) {
				isEndpointsLicenseReached = true;
			}			
		}
		return isEndpointsLicenseReached;
	}
	
	@Override
	public boolean isEndpointsLicenseReached(String productTag) {
		boolean isEndpointsLicenseReached = false;
		// In the free edition each product has its own limit. DC compares the combined DC plus MDM
		// count with the free computer limit. Any other tag compares the OpManager count with the
		// monitoring limit. The tag must be non-null on this path. Other license types ignore the
		// tag.
		if (RMMLicenseProvider.getInstance().isFreeLicense()) {
		    int licenseEndpoints = productTag.equalsIgnoreCase("DC")? FreeEditionHandler.getInstance().getFreeEditionComputers(): FreeEditionHandler.getInstance().getFreeEditionMonitoringEndpoints();
		    int managedEndpoints = productTag.equalsIgnoreCase("DC")? getManagedEndpointsCount("DC"): getManagedEndpointsCount("OpManager");
		    if (managedEndpoints >= licenseEndpoints) {
		        isEndpointsLicenseReached = true;
		    }
		} else {
			isEndpointsLicenseReached = isEndpointsLicenseReached();	
		}
		return isEndpointsLicenseReached;
	}
	
	@Override
	public boolean isEndpointsLicenseExceeded(String productTag) {
		boolean isEndpointsLicenseReached = false;
		if (RMMLicenseProvider.getInstance().isFreeLicense()) {
			// Same product split as the reached check, but uses a strict greater-than.
			int licenseEndpoints = productTag.equalsIgnoreCase("DC")? FreeEditionHandler.getInstance().getFreeEditionComputers(): FreeEditionHandler.getInstance().getFreeEditionMonitoringEndpoints();
		    int managedEndpoints = productTag.equalsIgnoreCase("DC")? getManagedEndpointsCount("DC"): getManagedEndpointsCount("OpManager");
		    if (managedEndpoints > licenseEndpoints) {
		        isEndpointsLicenseReached = true;
		    }
		}else {
			isEndpointsLicenseReached = isEndpointsLicenseExceeded();	
		}
		return isEndpointsLicenseReached;
	}
	
	@Override
	public Boolean isEndpointServiceEnabled() {
		Boolean isEndpointEnabled = Boolean.FALSE;
		// Enabled exactly when EndpointManagement module properties exist, whatever they contain.
		Properties endpointProp = RMMLicenseProvider.getInstance().getModuleProperties("EndpointManagement");
		if (endpointProp != null) {
			isEndpointEnabled = true;
		}
		return isEndpointEnabled;
	}
	
	@Override
	public boolean isFreeLicense() {
		// These three type checks read LicenseProvider rather than RMMLicenseProvider.
		return LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("F");	
	}
	
	@Override
    public boolean isEvaluationLicense() {
         return LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("T");
    }
	
	@Override
    public boolean isRegisteredLicense() {
        return LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R");
    }
	
	/**
	 * to add cache for checking free license configured or not
	 */
	@Override
	public void setFreeEditionConfiguredStatus() {
		
		try {
			String licenseType = LicenseProvider.getInstance().getLicenseType();
			// The flag is reset to false first, so a non-free license, or an exception after this
			// point, leaves it false.
			ApiFactoryProvider.getCacheAccessAPI().putCache("FREE_LICENSE_NOT_CONFIGURED",false);
			if(licenseType.equals("F"))
			{
				logger.log(Level.INFO, "Fetching Computer/Mobile Device count in Free Edition");
				int managedEndpointsCount = getManagedEndpointsCount();
				String isFreeEditionDefined = SyMUtil.getSyMParameter("free_edition_computer_defined");
				
				// The flag becomes true only in the free edition, when
				// free_edition_computer_defined is unset or "false" and at least one endpoint is
				// managed.
				if(isFreeEditionDefined == null || isFreeEditionDefined.equalsIgnoreCase("false"))
				{
					if(managedEndpointsCount > 0)
					{
						ApiFactoryProvider.getCacheAccessAPI().putCache("FREE_LICENSE_NOT_CONFIGURED",true);
					}
				}
			}		
		}
		catch(Exception e) {
			// Exceptions are logged and swallowed, so callers get no signal beyond the cached
			// flag.
			logger.log(Level.INFO, "Exception in setFreeEditionConfiguredStatus ", e);
		}
		
	}
	
	/**
	 * @return true if the free edition computers are not yet defined and endpoints
	 *         are managed or more than one user can log in.
	 */
	@Override
	public boolean isFreeEditionForwardRequired() {
		// The check here is case-sensitive, unlike the one in setFreeEditionConfiguredStatus, so a
		// stored "FALSE" counts as defined here.
		if ((SyMUtil.getSyMParameter("free_edition_computer_defined") == null) || (SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false"))) {
			int mangedEndPointsCount = RMMLicenseProvider.getInstance().getManagedEndpointsCount();
			logger.log(Level.INFO, "Managed Endpoint Count:" + mangedEndPointsCount);
			// Forwarding is needed if any endpoint is managed or more than one user can log in.
			// For example, 0 endpoints and 1 login user fall through.
			if (mangedEndPointsCount > 0 || DCUserHandler.getUsersCountWithLogin() > 1) {
				return true;
			}
			// When nothing is managed and at most one user logs in, license listeners are notified
			// with a fresh event and false is returned.
			LicenseEvent licenseEvent = new LicenseEvent();
			logger.log(Level.INFO, "Invoking License Listener on Moving to Free Edition, when no Computers/Devices are detected");
			LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
		}
		return false;
	}
	
	@Override
	public Boolean isLanguagePackEnabled() {
		String licenseType = RMMLicenseProvider.getInstance().getLicenseType();
		// Evaluation and free licenses always get the language pack. Otherwise Multi-lang-Pack in
		// AddOnModules is parsed, and a missing key or a non-"true" value gives false.
		if(licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F")) {
			return Boolean.TRUE;
		}
		String propertyKey = "Multi-lang-Pack";
		// This calls the inherited getModuleProperties, not RMMLicenseProvider's.
		Properties addOnsProperties = getModuleProperties("AddOnModules");
		if (addOnsProperties==null) {
			return Boolean.FALSE;
		}
		Boolean isMultiPackEnabled = Boolean.parseBoolean(addOnsProperties.getProperty(propertyKey));
		return isMultiPackEnabled;
	}
	
	@Override
	public Boolean isFosEnabled() {
		return Boolean.FALSE;
	}
	
	@Override
	public Boolean isFwsEnabled() {
		return super.isFwsEnabled();
	}
}
