package com.me.rmm.license.core;

/**
 * Managed endpoint counts of one customer: DC computers, DC mobile devices and OpManager devices.
 */
public class RmmEndpointEntity {
    private final String customerName;
    private Long dcEndpointsCount = 0L;
    private Long mdmEndpointsCount = 0L;
    private Long opmEndpointsCount = 0L;

    public RmmEndpointEntity(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Long getDcEndpointsCount() {
        return dcEndpointsCount;
    }

    public void setDcEndpointsCount(Long count) {
        dcEndpointsCount = count;
    }

    public Long getMdmEndpointsCount() {
        return mdmEndpointsCount;
    }

    public void setMdmEndpointsCount(Long count) {
        mdmEndpointsCount = count;
    }

    public Long getOpmEndpointsCount() {
        return opmEndpointsCount;
    }

    public void setOpmEndpointsCount(Long count) {
        opmEndpointsCount = count;
    }

    Long getTotalEndpointsCount() {
        return dcEndpointsCount + mdmEndpointsCount + opmEndpointsCount;
    }

    @Override
    public String toString() {
        return "RmmEndpointEntity{customer=" + customerName + ", computers=" + dcEndpointsCount + ", mobileDevices="
                + mdmEndpointsCount + ", opmDevices=" + opmEndpointsCount + "}";
    }
}
