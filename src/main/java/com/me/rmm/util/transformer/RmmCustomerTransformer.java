/*
 * Adjusts cells of the customer summary table: it hides the ACTION column on export and swaps raw
 * device and remote office values for computed counts. Each cell is first rendered by the parent.
 * This class then overwrites VALUE in the rendered attributes and, for interactive views, adds a
 * PAYLOAD JSON object. Any exception is logged under RmmLogger and rethrown.
 */
package com.me.rmm.util.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.dc.msp.CustomerSummaryTransformer;
import com.me.rmm.license.core.RMMManagedEndpoints;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RmmCustomerTransformer extends CustomerSummaryTransformer {

    private static Logger logger = Logger.getLogger("RmmLogger");

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {

        String columnAlias = tableContext.getPropertyName();
        ViewContext viewContext = tableContext.getViewContext();
        HttpServletRequest request = viewContext.getRequest();

        String isExport = request.getParameter("isExport");

        // Export is detected case-insensitively, so isExport=TRUE also hides the column; any other
        // value falls through to the parent's decision.
        if (columnAlias.equalsIgnoreCase("ACTION") && isExport != null && isExport.equalsIgnoreCase("true")) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    public void renderCell(TransformerContext tableContext) {

        try {
            // Parent rendering runs first so that the entries written below replace its VALUE.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String columnAlias = tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            HttpServletRequest request = viewContext.getRequest();
            String isExport = request.getParameter("isExport");
            Object value = columnProperties.get("VALUE");
            if (columnAlias.equals("MANAGED_DEVICES")) {
                // The cell's rendered value is passed as text to the endpoint lookup, and the
                // returned count becomes the displayed value.
                var endpoints = RMMManagedEndpoints.getInstance().getTotalEndpoints(value.toString());
                columnProperties.put("VALUE", endpoints);
                // The payload is added only when the isExport parameter is absent altogether, so
                // isExport=false also skips it, unlike the export check above.
                if (isExport == null) {
                    var payload = new JSONObject();
                    payload.put("endpointCount", endpoints);
                    columnProperties.put("PAYLOAD", payload);
                }
            } else if (columnAlias.equals("MOBILE_DEVICES")) {
                var endpoints = RMMManagedEndpoints.getInstance().getTotalMdmEndpoints(value.toString());
                columnProperties.put("VALUE", endpoints);
                if (isExport == null) {
                    var payload = new JSONObject();
                    payload.put("endpointCount", endpoints);
                    columnProperties.put("PAYLOAD", payload);
                }
            } else if (columnAlias.equals("MONITORING_DEVICES")) {
                var endpoints = RMMManagedEndpoints.getInstance().getTotalOpmEndpoints(value.toString());
                columnProperties.put("VALUE", endpoints);
                if (isExport == null) {
                    var payload = new JSONObject();
                    payload.put("endpointCount", endpoints);
                    columnProperties.put("PAYLOAD", payload);
                }
            } else if (columnAlias.equals("BranchOffice_Count")) {
                // A value that is not a whole number makes valueOf throw NumberFormatException,
                // which the catch below logs and rethrows.
                Long remoteOfficeCount = Long.valueOf(value.toString());
                columnProperties.put("VALUE", remoteOfficeCount);
                if (isExport == null) {
                    var payload = new JSONObject();
                    payload.put("remoteOfficeCount", remoteOfficeCount);
                    columnProperties.put("PAYLOAD", payload);
                }
            } else {
                super.renderCell(tableContext);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error in transforming managed device info", ex);
            throw ex;
        }
    }
}
