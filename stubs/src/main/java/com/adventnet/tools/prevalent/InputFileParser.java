// Stand-in for the maker's licence file parser (not the real one): reads an uploaded licence XML file; it checks nothing and unlocks nothing.
package com.adventnet.tools.prevalent;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class InputFileParser {
    private final Document document;

    public InputFileParser(String licenseFilePath) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        document = factory.newDocumentBuilder().parse(licenseFilePath);
    }

    public DataClass getDataClass() throws Exception { return new DataClass(document); }
}
