// Stand-in for the maker's DC view retriever (not the real framework): scopes a view's query to the customer of the view.
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

public class DCViewRetrieverAction {
    public void setCriteria(SelectQuery selectQuery, ViewContext viewContext) {
        if (viewContext.getCustomerId() != null && viewContext.getBaseTable() != null) {
            selectQuery.setCriteria(new Criteria(Column.getColumn(viewContext.getBaseTable(), "CUSTOMER_ID"),
                    viewContext.getCustomerId(), QueryConstants.EQUAL));
        }
    }
}
