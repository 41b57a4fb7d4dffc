// Stand-in for the maker's SAML sign-in exception (not the real framework): a SAML failure with its error code.
package com.adventnet.authentication.saml;

public class SamlException extends Exception {
    private final String errorCode;

    public SamlException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() { return errorCode; }
}
