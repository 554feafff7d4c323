/*
 * Binds the name SignedSignatureProperties and the XAdES 1.3.2 namespace to
 * SignedSignaturePropertiesType. The constructors take no child values and only forward a Document
 * and namespace table, an ancestor, or an existing Element to the base. This class's instances are
 * what XMLSignedProperties requires as its content.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignedSignaturePropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignedSignatureProperties extends SignedSignaturePropertiesType {
    public static final String tagname = "SignedSignatureProperties";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignedSignatureProperties (Document doc, Hashtable nsTable)
        throws XMLSecurityException {
        // No children are supplied here, so any signing time, certificate or role must be added
        // through the base type after construction.
        super (doc, nsTable);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignedSignatureProperties (XMLElementType ancestor)
        throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignedSignatureProperties (Element elem)
        throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is already valid during superclass construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
