// Stand-in for the maker's DC API exception (not the real framework): carries HTTP status, error code, message key and args.
package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import javax.ws.rs.core.Response;

public class DCAPIException extends Exception {
    private final Response.Status status;
    private final Long errorCode;
    private final String[] args;

    public DCAPIException(Response.Status status, Long errorCode, String messageKey, String[] args) {
        super(messageKey);
        this.status = status;
        this.errorCode = errorCode;
        this.args = args;
    }

    public DCAPIException(Response.Status status, String referenceURI, Long errorCode, String message, String[] args) {
        this(status, errorCode, message, args);
    }

    public DCAPIException(Long errorCode, String message, String[] args) {
        this(Long.valueOf(DCAPIErrorCodes.INTERNAL_ERROR).equals(errorCode) ? Response.Status.INTERNAL_SERVER_ERROR : Response.Status.BAD_REQUEST, errorCode, message, args);
    }

    public DCAPIException(Exception cause) {
        this(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, cause.getMessage(), null);
        initCause(cause);
    }

    public DCAPIException(Response.Status status, Long errorCode, String messageKey) {
        this(status, errorCode, messageKey, null);
    }

    public DCAPIException(Long errorCode, String message) {
        this(errorCode, message, null);
    }

    public Response toResponse() {
        return DCAPIResponse.errorResponse(status, String.valueOf(errorCode), getMessage(), args);
    }
}
