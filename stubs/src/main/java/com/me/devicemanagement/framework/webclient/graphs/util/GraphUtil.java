// Stand-in for the maker's graph util (not the real framework): the dashboard colour palette.
package com.me.devicemanagement.framework.webclient.graphs.util;

public class GraphUtil {
    private static final GraphUtil INSTANCE = new GraphUtil();
    private static final String[] COLOR_MAP = {"#4CAF50", "#F44336", "#FF9800", "#2196F3", "#9C27B0", "#FFC107", "#00BCD4", "#795548", "#607D8B", "#E91E63"};

    public static GraphUtil getInstance() { return INSTANCE; }

    public String getColorFromColorMap(int index) {
        return COLOR_MAP[index % COLOR_MAP.length];
    }
}
