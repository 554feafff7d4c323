/*
 * Names the StateOrProvince element for XAdESStringType. The building constructors take a single
 * String value and forward it with either a Document and namespace table or an ancestor element.
 * The Element constructor wraps an existing element instead of taking a value.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLStateOrProvince extends XAdESStringType {
    public static final String tagname = "StateOrProvince";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLStateOrProvince (Document doc, Hashtable nsTable, String value)
        throws XMLSecurityException {
        // The string goes to the base unchanged. Nothing here checks it for null, emptiness or
        // length, so those cases are left to XAdESStringType.
        super (doc, nsTable, value);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLStateOrProvince (XMLElementType ancestor, String value)
        throws XMLSecurityException {
        super (ancestor, value);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLStateOrProvince (Element elem) throws XMLSecurityException {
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
