// Stand-in for the maker's web-client view context (not the real framework): the request of a view, its base table and the customer it is shown for.
package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {
    private final HttpServletRequest request;
    private final String baseTable;
    private final Long customerId;

    public ViewContext(HttpServletRequest request, String baseTable, Long customerId) {
        this.request = request;
        this.baseTable = baseTable;
        this.customerId = customerId;
    }

    public HttpServletRequest getRequest() { return request; }
    public String getBaseTable() { return baseTable; }
    public Long getCustomerId() { return customerId; }
}
