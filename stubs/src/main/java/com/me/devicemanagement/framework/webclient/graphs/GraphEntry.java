// Stand-in for the maker's dashboard graph entry (not the real framework): one bar/slice of a graph.
package com.me.devicemanagement.framework.webclient.graphs;

public class GraphEntry {
    private String name;
    private String label;
    private Long value;
    private String color;
    private String actionLink;

    public GraphEntry() {}
    public void setName(String name) { this.name = name; }
    public void setLabel(String label) { this.label = label; }
    public void setValue(Long value) { this.value = value; }
    public void setColor(String color) { this.color = color; }
    public void setActionLink(String link) { this.actionLink = link; }
    public String getName() { return name; }
    public String getLabel() { return label; }
    public Long getValue() { return value; }
    public String getColor() { return color; }
    public String getActionLink() { return actionLink; }
}
