// Stand-in for the maker's graph data producer (not the real framework): builds a graph's entries from getGraphValues of the producer.
package com.me.devicemanagement.framework.webclient.graphs.data;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GraphDataProducer {
    public HashMap<String, String> getChartProps(String graphName, HashMap params) throws Exception {
        HashMap<String, String> props = new HashMap<>();
        props.put("title", I18N.getMsg(graphName, new Object[0]));
        return props;
    }

    public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap params) throws Exception {
        LinkedList<GraphEntry> entries = new LinkedList<>();
        int index = 0;
        for (Map.Entry<String, Long> e : getGraphValues(graphName, params).entrySet()) {
            GraphEntry entry = new GraphEntry();
            entry.setName(e.getKey());
            entry.setLabel(I18N.getMsg(e.getKey(), new Object[0]));
            entry.setValue(e.getValue());
            entry.setColor(GraphUtil.getInstance().getColorFromColorMap(index++));
            entries.add(entry);
        }
        return entries;
    }

    /** The graph's values by name; producers override it. */
    public HashMap<String, Long> getGraphValues(String graphName, HashMap params) throws Exception {
        return new HashMap<>();
    }
}
