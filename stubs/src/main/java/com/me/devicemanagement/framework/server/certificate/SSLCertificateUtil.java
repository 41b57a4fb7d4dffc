// Stand-in for the maker's SSL certificate util (not the real framework): the web server's certificate files under server.home/ssl.
package com.me.devicemanagement.framework.server.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SSLCertificateUtil {
    private static final SSLCertificateUtil INSTANCE = new SSLCertificateUtil();

    public static SSLCertificateUtil getInstance() throws Exception { return INSTANCE; }

    private static String path(String name) {
        File file = new File(System.getProperty("server.home"), "ssl" + File.separator + name);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /** A third-party certificate is one not issued by itself. */
    public boolean isThirdPartySSLInstalled() throws Exception {
        String crt = getServerCertificateFilePath();
        if (crt == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(crt)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return !cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal());
        }
    }

    public String getServerCertificateFilePath() throws Exception { return path("server.crt"); }
    public String getServerPrivateKeyFilePath() throws Exception { return path("server.key"); }
    public String getIntermediateCertificateFilePath() throws Exception { return path("intermediate.crt"); }
    public String getServerCACertificateFilePath() throws Exception { return path("ca.crt"); }
}
