// Stand-in for the maker's certificate util (not the real framework): splits PEM bundles into one temporary file per certificate.
package com.me.ems.onpremise.security.certificate.api.core.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificateUtils {
    private static final Pattern PEM = Pattern.compile("-----BEGIN CERTIFICATE-----.*?-----END CERTIFICATE-----", Pattern.DOTALL);

    public static List<Path> splitMultipleCertificatesInEachFileToCertificateFileList(List<Path> files) throws Exception {
        List<Path> result = new ArrayList<>();
        for (Path file : files) {
            Matcher m = PEM.matcher(Files.readString(file));
            while (m.find()) {
                Path part = Files.createTempFile("certificate", ".crt");
                Files.writeString(part, m.group() + System.lineSeparator());
                result.add(part);
            }
        }
        return result;
    }
}
