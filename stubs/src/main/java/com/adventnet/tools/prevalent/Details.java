// Stand-in for the maker's licence details (not the real one): the component properties written in a licence file's details block.
package com.adventnet.tools.prevalent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Details {
    private final Map<String, Properties> components = new HashMap<>();

    Details(Element block) {
        NodeList componentNodes = block.getElementsByTagName("Component");
        for (int i = 0; i < componentNodes.getLength(); i++) {
            Element component = (Element) componentNodes.item(i);
            Properties props = new Properties();
            NodeList propertyNodes = component.getElementsByTagName("Property");
            for (int j = 0; j < propertyNodes.getLength(); j++) {
                Element property = (Element) propertyNodes.item(j);
                props.setProperty(property.getAttribute("Name"), property.getAttribute("Value"));
            }
            components.put(component.getAttribute("Name"), props);
        }
    }

    // null when the licence file has no such component
    public Properties getComponentProperties(String componentName) { return components.get(componentName); }
}
