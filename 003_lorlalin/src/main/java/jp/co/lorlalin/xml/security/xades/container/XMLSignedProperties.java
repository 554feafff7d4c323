/*
 * Names the SignedProperties element for SignedPropertiesType. The building constructors require
 * an XMLSignedSignatureProperties child and forward it with either a Document and namespace table
 * or an ancestor. The Element constructor wraps existing markup without a child argument.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignedPropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignedProperties extends SignedPropertiesType {
    public static final String tagname = "SignedProperties";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignedProperties (Document doc, Hashtable nsTable, XMLSignedSignatureProperties cont)
        throws XMLSecurityException {
        // The XMLSignedSignatureProperties child is passed through as given. Nothing here checks
        // it for null, so that case is left to SignedPropertiesType.
        super (doc, nsTable, cont);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignedProperties (XMLElementType ancestor, XMLSignedSignatureProperties cont)
        throws XMLSecurityException {
        super (ancestor, cont);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignedProperties (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is correct even during superclass construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
