// Stand-in for the maker's ADS apps pane provider (not the real framework): the products shown in the top pane.
package com.manageengine.ads.fw.appspane;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public interface AppsPaneProvider {
    JSONArray getTopPaneProducts(HttpServletRequest request) throws Exception;
}
