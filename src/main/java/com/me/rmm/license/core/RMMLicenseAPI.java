package com.me.rmm.license.core;

/**
 * Licence API of RMM (implemented by RMMGeneralLicenseImpl).
 */
public interface RMMLicenseAPI {
    int getManagedEndpointsCount();

    int getManagedEndpointsCount(String productTag);

    String getNoOfWorkstationEndpointLicense();

    boolean isEndpointsLicenseReached();

    boolean isEndpointsLicenseExceeded();

    boolean isEndpointsLicenseReached(String productTag);

    boolean isEndpointsLicenseExceeded(String productTag);

    Boolean isEndpointServiceEnabled();

    boolean isFreeLicense();

    boolean isEvaluationLicense();

    boolean isRegisteredLicense();

    void setFreeEditionConfiguredStatus();

    boolean isFreeEditionForwardRequired();

    Boolean isLanguagePackEnabled();

    Boolean isFosEnabled();

    Boolean isFwsEnabled();
}
