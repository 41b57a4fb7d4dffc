// Stand-in for the maker's remote-office view transformer (not the real framework): renders each cell as its row value; every column is shown.
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;

public class BranchOfficeTransformer {
    protected boolean checkIfColumnRendererable(TransformerContext context) throws Exception {
        return true;
    }

    public void renderCell(TransformerContext context) {
        context.getRenderedAttributes().put("VALUE", context.getAssociatedPropertyValue(context.getPropertyName()));
    }
}
