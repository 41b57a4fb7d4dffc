// Stand-in for the host management server's start-up request filters (not the real DC): Basic sign-in against the host user tables, X-Customer, customer-segmented check, JSON set-up and error answers.
package com.me.devicemanagement.onpremise.start.host;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.ExceptionMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostFilters {
    private static final Logger LOGGER = Logger.getLogger("RmmLogger");

    /** HTTP Basic sign-in (password checked) + X-Customer; the signed-in DCUser becomes the request's principal. */
    public static class SignIn implements Filter {
        private final boolean required;

        public SignIn(boolean required) { this.required = required; }

        @Override
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest http = (HttpServletRequest) req;
            DCUser user = signIn(http.getHeader("Authorization"));
            if (user == null && required) {
                HttpServletResponse resp = (HttpServletResponse) res;
                resp.setStatus(401);
                resp.setHeader("WWW-Authenticate", "Basic realm=\"RMM\"");
                resp.setContentType("application/json");
                resp.getWriter().print(new JSONObject().put("error_code", "401").put("error_description", "Sign-in required"));
                return;
            }
            if (!required) {
                http.getSession(true); // the host's login page has opened the session before the IdP posts back
            }
            String customer = http.getHeader("X-Customer");
            http.setAttribute("X-Customer", customer == null ? "" : customer);
            CustomerInfoThreadLocal.setCustomerId(customer != null && customer.matches("\\d+") ? Long.valueOf(customer) : null);
            ApiFactoryProvider.setCurrentUser(user);
            try {
                chain.doFilter(user == null ? http : new HttpServletRequestWrapper(http) {
                    @Override public Principal getUserPrincipal() { return user; }
                    @Override public String getRemoteUser() { return user.getName(); }
                    @Override public boolean isUserInRole(String role) { return user.isUserInRole(role); }
                    @Override public String getAuthType() { return BASIC_AUTH; }
                }, res);
            } finally {
                ApiFactoryProvider.setCurrentUser(null);
                CustomerInfoThreadLocal.setCustomerId(null);
            }
        }
    }

    static DCUser signIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] cred = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return DMUserHandler.getDCUser(cred[0], cred.length > 1 ? cred[1] : "");
    }

    /** A method marked @CustomerSegmented(requireCustomerID = true) needs one specific customer in X-Customer. */
    public static class CustomerFilter implements ContainerRequestFilter {
        @Context
        private ResourceInfo resourceInfo;

        @Override
        public void filter(ContainerRequestContext ctx) {
            Method method = resourceInfo.getResourceMethod();
            CustomerSegmented segmented = method == null ? null : method.getAnnotation(CustomerSegmented.class);
            String customer = ctx.getHeaderString("X-Customer");
            if (segmented != null && segmented.requireCustomerID() && (customer == null || !customer.matches("\\d+"))) {
                ctx.abortWith(DCAPIResponse.missingHeaderErrorResponse("X-Customer"));
            }
        }
    }

    /** Exceptions answered with their status and a JSON body of error code and message. */
    public static class ErrorMapper implements ExceptionMapper<Exception> {
        @Override
        public Response toResponse(Exception e) {
            if (e instanceof com.me.dc.common.api.utils.DCAPIException) {
                return ((com.me.dc.common.api.utils.DCAPIException) e).toResponse();
            } else if (e instanceof com.adventnet.sym.server.dcapi.util.DCAPIException) {
                return ((com.adventnet.sym.server.dcapi.util.DCAPIException) e).toResponse();
            } else if (e instanceof com.me.ems.framework.common.api.utils.APIException) {
                return ((com.me.ems.framework.common.api.utils.APIException) e).toResponse();
            } else if (e instanceof WebApplicationException) {
                Response r = ((WebApplicationException) e).getResponse();
                return r.hasEntity() ? r : DCAPIResponse.errorResponse(Response.Status.fromStatusCode(r.getStatus()),
                        String.valueOf(r.getStatus()), e.getMessage(), null);
            }
            LOGGER.log(Level.SEVERE, "Request failed", e);
            return DCAPIResponse.errorResponse(Response.Status.INTERNAL_SERVER_ERROR, "500", String.valueOf(e.getMessage()), null);
        }
    }

    /** Jackson for the application/*+json types; org.json values written as their JSON. */
    public static class JsonConfig implements ContextResolver<ObjectMapper> {
        private final ObjectMapper mapper = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .registerModule(new SimpleModule().addSerializer(new Raw<>(JSONObject.class)).addSerializer(new Raw<>(JSONArray.class)));

        @Override
        public ObjectMapper getContext(Class<?> type) { return mapper; }
    }

    static class Raw<T> extends StdSerializer<T> {
        Raw(Class<T> type) { super(type); }

        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeRawValue(value.toString());
        }
    }
}
