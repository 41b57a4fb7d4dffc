// Stand-in for the host management server's start-up entry points (not the real DC): the host's own calls into the project's extension classes, each answering JSON.
package com.me.devicemanagement.onpremise.start.host;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dcop.uac.api.v1.service.RMMTFAServiceImpl;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.api.utils.FileAccess;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.rmm.license.core.RMMLicenseAPI;
import com.me.rmm.license.core.RMMLicenseProvider;
import com.me.rmm.securitysettings.api.core.RMMFWSecuritySettingsImpl;
import com.me.rmm.securitysettings.api.core.RMMSecurityEnforceImpl;
import com.me.rmm.som.api.v1.service.RMMRemoteOfficeServiceImpl;
import com.me.rmm.util.chart.RmmChartDataProducerImpl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.*;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import org.json.JSONArray;
import org.json.JSONObject;

@Path("host")
@Produces(MediaType.APPLICATION_JSON)
public class HostEntryPoints {
    @Context
    private HttpServletRequest request;
    @Context
    private SecurityContext securityContext;
    @Context
    private UriInfo uriInfo;

    /** Dashboard graph by name: chart properties, graph entries and values, with the request's parameters. */
    @GET
    @Path("graphs/{graphName}")
    public Map<String, Object> graph(@PathParam("graphName") String graphName) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        uriInfo.getQueryParameters().forEach((k, v) -> params.put(k, v.get(0)));
        RmmChartDataProducerImpl producer = new RmmChartDataProducerImpl();
        Map<String, Object> graph = new LinkedHashMap<>();
        graph.put("chartProps", producer.getChartProps(graphName, params));
        graph.put("entries", producer.getGraphColumnsWithValues(graphName, params));
        graph.put("values", producer.getGraphValues(graphName, params));
        return graph;
    }

    /** A view defined in conf/RMM/views/<name>.json: base query, retriever's criteria, each cell through the transformer. */
    @GET
    @Path("views/{viewName}")
    public List<Map<String, Object>> view(@PathParam("viewName") String viewName) throws Exception {
        java.nio.file.Path file = Paths.get(System.getProperty("server.home"), "conf/RMM/views", viewName + ".json");
        if (!viewName.matches("\\w+") || !Files.exists(file)) {
            throw new NotFoundException("No view " + viewName);
        }
        JSONObject def = new JSONObject(Files.readString(file));
        String table = def.getString("table");
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        List<String> aliases = new ArrayList<>();
        for (Object name : def.getJSONArray("select")) {
            String[] tc = name.toString().split("\\.");
            query.addSelectColumn(Column.getColumn(tc[0], tc[1], name.toString()));
            aliases.add(name.toString());
        }
        JSONArray counts = def.optJSONArray("counts", new JSONArray());
        for (int i = 0; i < counts.length(); i++) {
            JSONObject c = counts.getJSONObject(i);
            SelectQuery sub = new SelectQueryImpl(Table.getTable(c.getString("table")));
            Column key = Column.getColumn(c.getString("table"), c.getString("key"));
            sub.addSelectColumn(key);
            Column count = Column.getColumn(c.getString("table"), c.getString("key")).count();
            count.setColumnAlias("COUNT");
            sub.addSelectColumn(count);
            sub.setGroupByClause(new GroupByClause(List.of(key)));
            String alias = c.getString("alias");
            query.addJoin(new Join(Table.getTable(table), new DerivedTable(alias, sub), new String[] { c.getString("key") },
                    new String[] { c.getString("key") }, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(alias, "COUNT", alias));
            aliases.add(alias);
        }
        ViewContext viewContext = new ViewContext(request, table, CustomerInfoThreadLocal.getCustomerId());
        DCViewRetrieverAction retriever = def.has("retriever")
                ? (DCViewRetrieverAction) Class.forName(def.getString("retriever")).getDeclaredConstructor().newInstance()
                : new DCViewRetrieverAction();
        retriever.setCriteria(query, viewContext);
        def.optJSONArray("retrieverColumns", new JSONArray()).forEach(a -> aliases.add(a.toString()));
        Object transformer = Class.forName(def.getString("transformer")).getDeclaredConstructor().newInstance();
        Method rendererable = method(transformer.getClass(), "checkIfColumnRendererable");
        Method render = method(transformer.getClass(), "renderCell");
        JSONArray columns = def.getJSONArray("columns");
        List<Map<String, Object>> rows = new ArrayList<>();
        DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(query);
        while (ds.next()) {
            Map<String, Object> values = new HashMap<>();
            for (String alias : aliases) {
                values.put(alias, ds.getValue(alias));
            }
            counts.forEach(c -> values.putIfAbsent(((JSONObject) c).getString("alias"), 0L));
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                String name = column.getString("name");
                values.put(name, values.get(column.getString("value")));
                TransformerContext cell = new TransformerContext(name, viewContext, values);
                if ((Boolean) rendererable.invoke(transformer, cell)) {
                    render.invoke(transformer, cell);
                    row.put(name, cell.getRenderedAttributes());
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static Method method(Class<?> type, String name) throws NoSuchMethodException {
        Method m = type.getDeclaredMethod(name, TransformerContext.class);
        m.setAccessible(true);
        return m;
    }

    /** Two-factor permanent-disable request, sent on to the Creator form. */
    @POST
    @Path("tfa/permanentDisable")
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, Object> tfaPermanentDisable(Map<String, Object> details) throws Exception {
        new RMMTFAServiceImpl().postTfaDisablingDataToCreator(details, securityContext.getUserPrincipal().getName());
        return Map.of("status", "success");
    }

    @GET
    @Path("securitySettings")
    @RolesAllowed("Settings_Read")
    public SecuritySettingsModel securitySettings() throws Exception {
        SecuritySettingsModel model = new SecuritySettingsModel();
        new RMMFWSecuritySettingsImpl().getSecuritySettings(model);
        return model;
    }

    /** HTTPS enforcement, "auto" or "manual". */
    @POST
    @Path("httpsEnforcement/{mode}")
    @RolesAllowed("Settings_Write")
    public Map<String, Object> enforceHttps(@PathParam("mode") String mode) throws Exception {
        RMMSecurityEnforceImpl enforcer = new RMMSecurityEnforceImpl();
        if ("auto".equals(mode)) {
            enforcer.autoEnforcement();
        } else if ("manual".equals(mode)) {
            enforcer.manualEnforcement();
        } else {
            throw new NotFoundException("No enforcement mode " + mode);
        }
        return Map.of("status", "success", "mode", mode);
    }

    /** The host's file upload (multipart field "file"), e.g. a licence file for rmm/license/upgrade. */
    @POST
    @Path("files")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Map<String, Object> upload() throws Exception {
        javax.servlet.http.Part part = request.getPart("file");
        if (part == null) {
            throw new BadRequestException("Missing file");
        }
        return Map.of("fileID", FileAccess.storeFile(part.getSubmittedFileName(), part.getInputStream()));
    }

    @GET
    @Path("som/remoteOffices/{remoteOfficeID}")
    @RolesAllowed("SOM_Read")
    public Map remoteOffice(@PathParam("remoteOfficeID") Long remoteOfficeID) {
        DCUser user = (DCUser) securityContext.getUserPrincipal();
        return new RMMRemoteOfficeServiceImpl().getRemoteOffice(remoteOfficeID, user.getUserID(), CustomerInfoThreadLocal.getCustomerId());
    }

    /** The host's licence checks through the RMM licence API: free-edition configured status and forward check. */
    @GET
    @Path("license/freeEdition")
    public Map<String, Object> freeEdition() throws Exception {
        RMMLicenseAPI api = RMMLicenseProvider.getInstance().getRMMLicenseAPI();
        api.setFreeEditionConfiguredStatus();
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("freeLicenseNotConfigured", ApiFactoryProvider.getCacheAccessAPI().getCache("FREE_LICENSE_NOT_CONFIGURED"));
        status.put("freeEditionForwardRequired", api.isFreeEditionForwardRequired());
        return status;
    }
}
