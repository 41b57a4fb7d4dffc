package com.me.rmm.license.core;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.Properties;

/**
 * RMM licence provider: the licence facts of the installed licence as the host serves it, and the RMM licence API.
 */
public class RMMLicenseProvider {
    private static RMMLicenseProvider provider = null;

    private final RMMLicenseAPI licenseAPI = new RMMGeneralLicenseImpl();

    public static synchronized RMMLicenseProvider getInstance() {
        if (provider == null) {
            provider = new RMMLicenseProvider();
        }
        return provider;
    }

    public RMMLicenseAPI getRMMLicenseAPI() {
        return licenseAPI;
    }

    public String getLicenseType() {
        return LicenseProvider.getInstance().getLicenseType();
    }

    public Properties getModuleProperties(String moduleName) {
        return LicenseProvider.getInstance().getModuleProperties(moduleName);
    }

    public boolean isFreeLicense() {
        return "F".equalsIgnoreCase(getLicenseType());
    }

    public int getManagedEndpointsCount() {
        return licenseAPI.getManagedEndpointsCount();
    }

    public Boolean isEndpointsLicenseExceeded() {
        return licenseAPI.isEndpointsLicenseExceeded();
    }

    public Boolean isLanguagePackEnabled() {
        return licenseAPI.isLanguagePackEnabled();
    }

    public Boolean isFwsEnabled() {
        return licenseAPI.isFwsEnabled();
    }

    public String getProductName() {
        return LicenseProvider.getInstance().getProductName();
    }

    public String getProductCategoryString() {
        return LicenseProvider.getInstance().getProductCategoryString();
    }

    public String getUserName() {
        return LicenseProvider.getInstance().getUserName();
    }

    public String getCompanyName() {
        Properties licensee = getModuleProperties("Licensee");
        return licensee == null ? null : licensee.getProperty("CompanyName");
    }

    public int getEvaluationDays() {
        return LicenseProvider.getInstance().getEvaluationDays();
    }

    public String getProductExpiryDate() {
        return LicenseProvider.getInstance().getProductExpiryDate();
    }

    public String getProductAMSExpiryDate() {
        Properties ams = getModuleProperties("AMS");
        return ams == null ? null : ams.getProperty("ExpiryDate");
    }

    /** Technicians allowed: unlimited in trial, the free-edition users in free edition, else the licence's count. */
    public String getNoOfTechnicians() {
        String licenseType = getLicenseType();
        if ("T".equalsIgnoreCase(licenseType)) {
            return "unlimited";
        }
        if ("F".equalsIgnoreCase(licenseType)) {
            return String.valueOf(FreeEditionHandler.getInstance().getFreeEditionUsers());
        }
        Properties technicians = getModuleProperties("Technicians");
        return technicians == null ? null : technicians.getProperty("NumberOfTechnicians");
    }
}
