/*
 * Reads rmm-product.conf from the install's conf directory once into a map held by a lazily
 * created singleton. getValue lookups fall back to a default when a key is missing or the load
 * failed. getProductInfo combines some of those values with details from the license provider.
 */
package com.me.rmm.common;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmmProductLoader {
    private static Logger logger = Logger.getLogger("RmmLogger");
    /**
     * Kept for the life of the process: the first getInstance call creates it and later calls
     * reuse it.
     */
    protected static RmmProductLoader rmmProductLoader = null;
    private HashMap<String, Properties> rmmProperties;

    protected RmmProductLoader(){
    	try {
    		String fileName = SyMUtil.getInstallationDir()+File.separator+"conf"+File.separator+"rmm-product.conf";
    		Properties properties = FileAccessUtil.readProperties(fileName);
    		// If reading or copying throws, rmmProperties stays null and every getValue returns
    		// its default. The failed load is not retried, because the broken instance is still
    		// cached.
    		this.rmmProperties = new HashMap(properties);
    	}
    	catch (Exception e) {
    		logger.log(Level.SEVERE, "Exception occured in init product properties",e );
		}
    }
    
    /**
     * Synchronized so that concurrent first calls build only one loader.
     */
    public static synchronized RmmProductLoader getInstance(){
		if(rmmProductLoader == null){
			rmmProductLoader = new RmmProductLoader();
		}
		return rmmProductLoader;
	}
    
    public Properties getProductInfo(){
    	Properties productProps = new Properties();
    	String licenseType;
    	String productType;
    	try {
    	 // Missing conf keys go in as "" through the one-argument getValue. A null value from the
    	 // license provider would make Properties.put throw, which ends the fill there and keeps
    	 // the entries already added.
    	 productProps.put("productVersion", this.getValue("rmm_productversion"));
    	 productProps.put("productID", this.getValue("rmm_productcode"));
		 productProps.put("buildnumber", this.getValue("rmm_buildnumber"));
		 // The same build number is stored under both spellings, so readers using either key find
		 // it.
		 productProps.put("buildNumber", this.getValue("rmm_buildnumber"));
		 LicenseProvider licenseProvider = LicenseProvider.getInstance();
		 licenseType = licenseProvider.getLicenseType();
		 productProps.put("licenseType", licenseType);
		 productType = licenseProvider.getProductCategoryString();
		 productProps.put("productType", productType);
		 String licensedTo = licenseProvider.getUserName();
		 productProps.put("licensedTo", licensedTo);
    	}
    	catch(Exception e) {
    		logger.log(Level.SEVERE,"Exception occured while getting product properties",e);
    	}
    	return productProps;
    }
    
    public Object getValue(String key) {
    	return getValue(key, "");
    }
    
    /**
     * A key present in the map returns its stored value. A null map or an absent key returns
     * defValue unchanged, even when defValue is null.
     */
    public Object getValue(String key, Object defValue){
    	if((rmmProperties!=null) && (rmmProperties.containsKey(key))){
    		return rmmProperties.get(key);
    	}
    	else{
    		return defValue;
    	}
    }
    
    /**
     * Returns a new Properties object on each call, which is empty when nothing was loaded.
     */
    public Properties getAllProductProperties() {
    	Properties properties = new Properties();
    	if( (rmmProperties!=null) && (!rmmProperties.isEmpty())) {
    		properties.putAll(rmmProperties);
    	}
    	return properties;
    }
}
