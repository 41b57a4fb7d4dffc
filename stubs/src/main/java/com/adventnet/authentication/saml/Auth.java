// Stand-in for the maker's SAML service-provider (not the real framework): decodes the posted SAMLResponse (base64 XML), reads status and NameID; no signature check.
package com.adventnet.authentication.saml;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Auth {
    private static final String PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
    private static final String ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
    private final JSONObject settings;
    private final HttpServletRequest request;
    private boolean authenticated;
    private String nameId;

    public Auth(JSONObject samlSettings, HttpServletRequest request, HttpServletResponse response) throws Exception {
        this.settings = samlSettings;
        this.request = request;
    }

    public void processResponse() throws Exception {
        String encoded = request.getParameter("SAMLResponse");
        if (encoded == null || encoded.isEmpty()) {
            throw new SamlException("SAML_001", "SAMLResponse is missing in the request");
        }
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded)));
        } catch (Exception e) {
            throw new SamlException("SAML_002", "SAMLResponse is not a valid SAML message: " + e.getMessage());
        }
        String issuer = text(doc, "Issuer");
        String expectedIssuer = settings == null ? null : settings.optString("idpEntityId", null);
        if (expectedIssuer != null && !expectedIssuer.equals(issuer)) {
            throw new SamlException("SAML_003", "SAMLResponse issuer " + issuer + " is not the configured identity provider");
        }
        NodeList codes = doc.getElementsByTagNameNS(PROTOCOL_NS, "StatusCode");
        String status = codes.getLength() == 0 ? null : ((Element) codes.item(0)).getAttribute("Value");
        nameId = text(doc, "NameID");
        authenticated = status != null && status.endsWith(":Success") && nameId != null && !nameId.isEmpty();
    }

    private static String text(Document doc, String localName) {
        NodeList nodes = doc.getElementsByTagNameNS(ASSERTION_NS, localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public boolean isAuthenticated() { return authenticated; }

    public String getNameId() { return nameId; }
}
