// Stand-in for the maker's older DC API exception (not the real framework): an error code (400) or a message key (500).
package com.adventnet.sym.server.dcapi.util;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import javax.ws.rs.core.Response;

public class DCAPIException extends Exception {
    private final Response.Status status;
    private final String errorCode;

    public DCAPIException(int errorCode) {
        super("Request failed with error code " + errorCode);
        this.status = Response.Status.BAD_REQUEST;
        this.errorCode = String.valueOf(errorCode);
    }

    public DCAPIException(String message) {
        this(message, null);
    }

    public DCAPIException(String message, Throwable cause) {
        super(message, cause);
        this.status = Response.Status.INTERNAL_SERVER_ERROR;
        this.errorCode = String.valueOf(DCAPIErrorCodes.INTERNAL_ERROR);
    }

    public String getErrorCode() { return errorCode; }

    public Response toResponse() {
        return DCAPIResponse.errorResponse(status, errorCode, getMessage(), null);
    }
}
