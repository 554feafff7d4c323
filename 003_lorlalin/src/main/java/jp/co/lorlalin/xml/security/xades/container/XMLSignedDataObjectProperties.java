/*
 * Supplies the element name SignedDataObjectProperties and the XAdES 1.3.2 namespace to
 * SignedDataObjectPropertiesType. The constructors take no property values; they only forward a
 * Document and namespace table, an ancestor, or an existing Element to the base. Each constructor
 * then traces its exit under the runtime class name and this element name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignedDataObjectPropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignedDataObjectProperties extends SignedDataObjectPropertiesType {
    public static final String tagname = "SignedDataObjectProperties";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignedDataObjectProperties (Document doc, Hashtable nsTable)
        throws XMLSecurityException {
        // Only the document and namespace table are forwarded, so the element starts without any
        // property children from this class.
        super (doc, nsTable);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignedDataObjectProperties (XMLElementType ancestor)
        throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignedDataObjectProperties (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is already valid if the superclass constructor
        // calls this getter.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
