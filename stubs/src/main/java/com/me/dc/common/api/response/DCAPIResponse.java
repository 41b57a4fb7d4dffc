// Stand-in for the maker's DC API response builder (not the real framework): error Responses with body {"error_code","error_description"}.
package com.me.dc.common.api.response;

import com.adventnet.i18n.I18N;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import org.json.JSONObject;

public class DCAPIResponse {
    public static Response missingParamErrorResponse(String paramNames) {
        return errorResponse(Response.Status.BAD_REQUEST, String.valueOf(DCAPIErrorCodes.INSUFFICIENT_DATA), "Missing parameter(s): " + paramNames, null);
    }

    public static Response missingHeaderErrorResponse(String headerName) {
        return errorResponse(Response.Status.BAD_REQUEST, String.valueOf(DCAPIErrorCodes.INSUFFICIENT_DATA), "Missing header: " + headerName, null);
    }

    public static Response dcErrorResponse(Response.Status status, long errorCode, String message, String[] args) {
        return errorResponse(status, String.valueOf(errorCode), message, args);
    }

    /** The one error shape of the host API: message keys are resolved through I18N (falls back to the text itself). */
    public static Response errorResponse(Response.Status status, String errorCode, String message, Object[] args) {
        String text = message;
        try {
            if (message != null) {
                text = I18N.getMsg(message, args == null ? new Object[0] : args);
            }
        } catch (Exception e) {
            text = message;
        }
        JSONObject body = new JSONObject().put("error_code", errorCode).put("error_description", text == null ? JSONObject.NULL : text);
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(body.toString()).build();
    }
}
