// Stand-in for the maker's parsed licence data (not the real one): finds a details block (e.g. <ID>) of the licence file.
package com.adventnet.tools.prevalent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataClass {
    private final Document document;

    DataClass(Document document) { this.document = document; }

    // the first <id> element: <ID><Component Name="..."><Property Name="..." Value="..."/></Component></ID>
    public Details getDetails(String id) throws Exception {
        NodeList blocks = document.getElementsByTagName(id);
        if (blocks.getLength() == 0) {
            throw new Exception("No " + id + " details in the licence file");
        }
        return new Details((Element) blocks.item(0));
    }
}
