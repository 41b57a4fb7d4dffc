/*
 * Sends a bundled license to one component product through its UPGRADE_BUNDLED_LICENSE REST API.
 * The request shape depends on the product tag, and the raw response is returned for
 * LicenseHandler to judge.
 */
package com.me.rmm.ads.license;

import com.manageengine.ads.fw.util.CommonUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LicenseManager extends com.manageengine.ads.fw.license.LicenseManager {

    private static Logger logger = Logger.getLogger("LicenseLogger");

    public LicenseManager()throws Exception{
    }

    /**
     * Reads licenseFile, fileID and customerID from licenseJson. A missing licenseFile makes trim
     * throw, and a missing fileID or customerID, or a non-numeric fileID, also throws before any
     * request is sent.
     */
    public static Object applyBundledParentLicense(Long productId, JSONObject licenseJson) throws Exception{
        Object responseResult ="";
        String productTag = CommonUtil.getProductTagName(productId);
        Properties params = new Properties();
        String appliedLicensePath =(String)licenseJson.opt("licenseFile");
        String appliedLicensePath1 = appliedLicensePath.trim();
        File appliedLicense = new File(appliedLicensePath1);
        String fileIDString = String.valueOf(licenseJson.get("fileID"));
        Long fileID = Long.parseLong(fileIDString);
        Long customerID = licenseJson.getLong("customerID");
        RestAPI api = new RestAPI();
        Long apiId = RestAPIUtil.getAPIId(productId, "UPGRADE_BUNDLED_LICENSE");
        Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);

        // If the license file is absent or the API is not registered, the empty-string default is
        // returned. The caller treats that as a failed upgrade.
        if(!appliedLicense.exists() || fileID==null || !RestAPIUtil.checkApiExists(productId, "UPGRADE_BUNDLED_LICENSE")){
            logger.log(Level.SEVERE,"RMMLicense : Unable to applyBundledParentLicense("+productTag+")");
            return responseResult;
        }

        // DC receives only the file ID as a parameter, with the customer ID in the X-Customer
        // header, rather than the file itself.
        if(productTag.equalsIgnoreCase("DC")){
            params.put("fileID", fileID);
            if(customerID != null) {
                headerProps.setProperty("X-Customer",customerID.toString());
            }
            responseResult = api.execute(productId, apiId, params, headerProps , true);
        }
        // OpManager receives the license file as a multipart upload whose boundary "ss" must match
        // the Content-Type header. Any tag other than DC or OpManager sends nothing and returns
        // the empty string.
        if(productTag.equalsIgnoreCase("OpManager")){
            headerProps.put("Content-Type","multipart/form-data; boundary=ss");
            responseResult = api.execute(productId, "UPGRADE_BUNDLED_LICENSE", new Properties(), headerProps, "licenseFile", appliedLicense,"ss");
        }
        logger.log(Level.INFO,"RMMLicense : applyBundledParentLicense("+productTag+") : responseResult : "+responseResult);
        return responseResult;
    }
}
