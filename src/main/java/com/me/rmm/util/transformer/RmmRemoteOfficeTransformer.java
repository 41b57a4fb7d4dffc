/*
 * Adds client-side payloads to the remote office table on top of the parent's rendering, using
 * columns that RemoteOfficeViewRetrieverAction adds to the query. The ACTION column is hidden on
 * export. Otherwise it gets flags for default status, available direct offices and master agent
 * presence, while icons_column gets only the default flag. Errors are logged and rethrown.
 */
package com.me.rmm.util.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RmmRemoteOfficeTransformer extends BranchOfficeTransformer {

    private static Logger logger = Logger.getLogger("RmmLogger");

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {

        String columnAlias = tableContext.getPropertyName();
        ViewContext viewContext = tableContext.getViewContext();
        HttpServletRequest request = viewContext.getRequest();

        String isExport = request.getParameter("isExport");

        // The same export rule as the customer table applies: the match is case-insensitive, and
        // other values defer to the parent.
        if (columnAlias.equalsIgnoreCase("ACTION") && isExport != null && isExport.equalsIgnoreCase("true")) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    public void renderCell(TransformerContext tableContext) {

        HashMap columnProperties = tableContext.getRenderedAttributes();
        String columnAlias = tableContext.getPropertyName();
        ViewContext viewContext = tableContext.getViewContext();
        HttpServletRequest request = viewContext.getRequest();
        String isExport = request.getParameter("isExport");

        try{
        	super.renderCell(tableContext);
        if(columnAlias.equalsIgnoreCase("ACTION")) {
		        if(isExport == null){
			        JSONObject payload = new JSONObject();
			        String remoteOfficeName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
					// The office named Local Office gets no payload, so its ACTION cell keeps only
					// what the parent rendered.
					if (!remoteOfficeName.equals("Local Office")) {
						Boolean hasDS = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
						// hasDS ends up true only for a non-null true HAS_MASTERAGENT outside SAS;
						// a null value becomes false.
						hasDS = hasDS != null && hasDS && !CustomerInfoUtil.isSAS(); // If it is SAS hide it
						Long isDefault = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.IS_DEFAULT");
						int DCROTotal = (Integer) tableContext.getAssociatedPropertyValue("DefaultRemoteOffices.DIRECT_RO_COUNT");
						// IS_DEFAULT is 0 only for the default office and null otherwise, so
						// equals on 0L maps it to a boolean without unboxing null.
						payload.put("isDefault", new Long(0L).equals(isDefault));
						// This is true only when the customer has at least two offices without a
						// master agent; a count of 1 gives false.
						payload.put("isDCROAvail", DCROTotal > 1);
						payload.put("hasDS", hasDS);
						payload.put("enableLinks",true);
						columnProperties.put("PAYLOAD", payload);
					}
		        }
	        }
	        else if(columnAlias.equalsIgnoreCase("icons_column")){
		        // As in the ACTION branch, the payload is skipped whenever isExport is present,
		        // whatever its value.
		        if(isExport == null) {
			        JSONObject payload = new JSONObject();
			        Long isDefault = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.IS_DEFAULT");
			        payload.put("isDefault", new Long(0L).equals(isDefault));
			        columnProperties.put("PAYLOAD", payload);
		        }
	        }
        } catch(Exception ex){
        	logger.log(Level.SEVERE,"Error in transforming remote office info",ex);
        	throw ex;
        }

    }
}
