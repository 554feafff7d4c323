/*
 * Supplies the element name SignaturePolicyImplied and the XAdES namespace to the plain
 * XAdESElementType base. None of the constructors takes any content value, so the element serves
 * only as a marker. It is used as one of the two alternatives that XMLSignaturePolicyIdentifier
 * accepts.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignaturePolicyImplied extends XAdESElementType {
    public static final String tagname = "SignaturePolicyImplied";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignaturePolicyImplied (Document doc, Hashtable nsTable)
        throws XMLSecurityException {
        super (doc, nsTable);
        // Only the document and namespace table reach the base, and no child or text value is set
        // here.
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyImplied (XMLElementType ancestor)
        throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyImplied (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is valid even when read during superclass
        // construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
