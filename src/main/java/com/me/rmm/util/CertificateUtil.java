/*
 * Pushes this server's SSL certificate, private key and certificate chain to the product tagged
 * OpManager through its IMPORT_SSL_BY_CERT_KEY REST API. distributeCertificate reads the file
 * paths from SSLCertificateUtil and picks the chain files: a split intermediate bundle, or else
 * the root CA file. It sends them as multipart form data and afterwards deletes the split files it
 * created. The static list of temporary files is shared state carried between calls, and a static
 * initializer resolves the nginx conf directory once when the class loads.
 */
package com.me.rmm.util;

import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.ems.onpremise.security.certificate.api.core.utils.CertificateUtils;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedHashMap;

public class CertificateUtil {

    private static Logger logger = Logger.getLogger("RmmLogger");

    /**
     * Set once in the static block; it stays null if resolving the server home fails, because that
     * error is only logged.
     */
    private static String nginxPath;

    /**
     * Holds the split chain files created by the latest call so the finally block can delete them.
     * Being static, it survives between calls.
     */
    private static List<Path> tempFilesListToDeleteFinally = new ArrayList<>();

    static {
        try {
            nginxPath = WebServerUtil.getServerHomeCanonicalPath() + File.separator + "nginx" + File.separator + "conf";
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error in setting nginix path", ex);
        }
    }

    /**
     * All failures are logged and swallowed, so callers get no signal of whether the import
     * succeeded.
     */
    public static void distributeCertificate() {
        logger.log(Level.INFO, "Changing OpManager certificate");
        try {
            SSLCertificateUtil sslCertificateUtil = SSLCertificateUtil.getInstance();
            List<File> intermediatecrts = new ArrayList<>();
            List<File> crtFileList = new ArrayList<>();
            List<File> keyFileList = new ArrayList<>();

            boolean callOpmSSLApi = true;
            List<Path> uploadedIntermediateCertificatesPath = new ArrayList<>();
            String crtFile = sslCertificateUtil.getServerCertificateFilePath();
            String keyFile = sslCertificateUtil.getServerPrivateKeyFilePath();
            String intermediateCrt = sslCertificateUtil.getIntermediateCertificateFilePath();
            String rootCACrt = sslCertificateUtil.getServerCACertificateFilePath();

            logger.log(Level.INFO, "RMM Certificate sync - crtFile :: {0} | keyFile :: {1} | intermediateFile :: {2} | rootCACrt :: {3} ", new Object[] { crtFile, keyFile, intermediateCrt, rootCACrt });
            try {
                File intermediateCrtFile = null;
                File rootCACrtFile = null;
                if (intermediateCrt != null) {
                    intermediateCrtFile = new File(intermediateCrt);
                }
                if (rootCACrt != null) {
                    rootCACrtFile = new File(rootCACrt);
                }
                // An intermediate file takes precedence over the root CA file. The root CA becomes
                // the chain only when the intermediate path is null or empty, or its file is
                // missing.
                if ((intermediateCrt != null && !intermediateCrt.isEmpty()) && (intermediateCrtFile != null && intermediateCrtFile.exists())) {
                    uploadedIntermediateCertificatesPath.add(intermediateCrtFile.toPath());

                    // split bundles into one file per certificate; the split files are temporary
                    uploadedIntermediateCertificatesPath = CertificateUtils.splitMultipleCertificatesInEachFileToCertificateFileList(uploadedIntermediateCertificatesPath);
                    // Clearing first drops paths recorded by an earlier call, so only the files
                    // split in this call are deleted afterwards.
                    tempFilesListToDeleteFinally.clear();
                    tempFilesListToDeleteFinally.addAll(uploadedIntermediateCertificatesPath);
                } else if (rootCACrt != null && rootCACrtFile.exists()) {
                    uploadedIntermediateCertificatesPath.add(rootCACrtFile.toPath());
                    // Clearing here keeps stale split paths from an earlier call out of the
                    // cleanup. The root CA file itself is never added to this list, so it is sent
                    // as is and not deleted.
                    tempFilesListToDeleteFinally.clear();
                }

                // Example: a bundle holding three certificates splits into three paths, giving
                // three files under the intermediateCertificates form field.
                if (uploadedIntermediateCertificatesPath.size() >= 1) {
                    for (int i = 0; i < uploadedIntermediateCertificatesPath.size(); i++) {
                        intermediatecrts.add(uploadedIntermediateCertificatesPath.get(i).toFile());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in getting DC certificate info", e);
                // If the chain cannot be prepared, nothing is uploaded, so a partial certificate
                // set is never sent.
                callOpmSSLApi=false;
            }

            if(callOpmSSLApi)
            {
                if (crtFile != null || keyFile != null) {
                    Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
                    RestAPI api = new RestAPI();
                    crtFileList.add(new File(crtFile));
                    keyFileList.add(new File(keyFile));
                    try {
                        Long apiId = RestAPIUtil.getAPIId(productId, "IMPORT_SSL_BY_CERT_KEY");
                        Properties headerProps = new Properties();
                        Properties properties = new Properties();
                        properties.put("confirmImport", true);

                        Map<String, List<File>> map = new MultivaluedHashMap();
                        map.put("serverCert", crtFileList);
                        map.put("certKeyFile", keyFileList);

                        // When chain files are present they are attached and intermediateFetchAuto
                        // is false. When there are none, the flag is true and only the certificate
                        // and key are sent.
                        if(intermediatecrts != null && !intermediatecrts.isEmpty())
                        {
                            map.put("intermediateCertificates", intermediatecrts);
                            properties.put("intermediateFetchAuto", false);
                        }
                        else
                        {
                            properties.put("intermediateFetchAuto", true);
                        }

                        // The same boundary string goes into the Content-Type header and to
                        // execute, so the parts of the body are separated by the boundary that the
                        // header announces.
                        String boundary = "importsslbound";
                        headerProps.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                        Object response = api.execute(productId, apiId, properties, headerProps, map, boundary);
                        logger.log(Level.INFO, "Import SSL Settings API response from OPM :{0}", response.toString());
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Error in saving certificate to OpManager", e);
                    } finally {
                        // Cleanup runs whether the API call succeeded or failed, and a failed
                        // delete is logged without affecting anything else.
                        try {
                            if (tempFilesListToDeleteFinally.size() > 0) {
                                logger.log(Level.SEVERE, "deleting the temp intermediate files");
                                for (Path filePath : tempFilesListToDeleteFinally) {
                                    ApiFactoryProvider.getFileAccessAPI().deleteFile(filePath.toString());
                                }
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "Error in deleting the temp intermediate files", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting DC certificate info", e);
        }
    }
}
