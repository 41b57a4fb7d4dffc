// Stand-in for the maker's EMS API exception (not the real framework): carries HTTP status, error code and message key.
package com.me.ems.framework.common.api.utils;

import com.me.dc.common.api.response.DCAPIResponse;
import javax.ws.rs.core.Response;

public class APIException extends Exception {
    private final Response.Status status;
    private final String errorCode;

    public APIException(Response.Status status, String errorCode, String messageKey) {
        super(messageKey);
        this.status = status;
        this.errorCode = errorCode;
    }

    public Response toResponse() {
        return DCAPIResponse.errorResponse(status, errorCode, getMessage(), null);
    }
}
