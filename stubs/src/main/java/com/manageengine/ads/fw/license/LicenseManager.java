// Stand-in for the maker's ADS licence manager base (not the real framework): only the constructor its subclass chains to.
package com.manageengine.ads.fw.license;

public class LicenseManager {
    public LicenseManager() throws Exception {}
}
