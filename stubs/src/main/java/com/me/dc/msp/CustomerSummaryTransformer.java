// Stand-in for the maker's MSP customer-summary transformer (not the real framework): renders each cell as its row value; every column is shown.
package com.me.dc.msp;

import com.adventnet.client.components.web.TransformerContext;

public class CustomerSummaryTransformer {
    protected boolean checkIfColumnRendererable(TransformerContext context) throws Exception {
        return true;
    }

    public void renderCell(TransformerContext context) {
        context.getRenderedAttributes().put("VALUE", context.getAssociatedPropertyValue(context.getPropertyName()));
    }
}
