// Stand-in for the maker's web-client cell context (not the real framework): one cell of a view row handed to a column transformer.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import java.util.HashMap;
import java.util.Map;

public class TransformerContext {
    private final String propertyName;
    private final ViewContext viewContext;
    private final Map<String, Object> rowValues;
    private final HashMap<String, Object> renderedAttributes = new HashMap<>();

    /** rowValues: the row's values by column alias (e.g. "BranchOfficeDetails.IS_DEFAULT"); the transformer's renderCell fills getRenderedAttributes() ("VALUE", "PAYLOAD"). */
    public TransformerContext(String propertyName, ViewContext viewContext, Map<String, Object> rowValues) {
        this.propertyName = propertyName;
        this.viewContext = viewContext;
        this.rowValues = rowValues;
    }

    public String getPropertyName() { return propertyName; }
    public ViewContext getViewContext() { return viewContext; }
    public HashMap getRenderedAttributes() { return renderedAttributes; }
    public Object getAssociatedPropertyValue(String name) { return rowValues.get(name); }
}
