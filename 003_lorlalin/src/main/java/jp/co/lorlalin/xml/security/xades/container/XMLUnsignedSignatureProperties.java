/*
 * UnsignedSignatureProperties element of XAdES over UnsignedSignaturePropertiesType: created with
 * its first properties (time stamps, references, values) in the given order, or wrapping a parsed
 * element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.UnsignedSignaturePropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Supplies only the name and namespace; UnsignedSignaturePropertiesType builds the element and
 * appends the properties.
 */
public class XMLUnsignedSignatureProperties extends UnsignedSignaturePropertiesType {
    public static final String tagname = "UnsignedSignatureProperties";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * The children array is passed to the base type unchanged, so the order of the array is the
     * order the base receives them in.
     */
    public XMLUnsignedSignatureProperties (Document doc, Hashtable nsTable, XMLElementType[] children)
        throws XMLSecurityException {
        super (doc, nsTable, children);
        // Logs the constructor exit with the class name and the local name as the method label.
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    /**
     * Same as the document form, except that an existing XMLElementType is handed to the base type
     * in place of a document and namespace table.
     */
    public XMLUnsignedSignatureProperties (XMLElementType ancestor, XMLElementType[] children)
        throws XMLSecurityException {
        super (ancestor, children);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    /**
     * Wraps a parsed element; the base type reads its property children.
     */
    public XMLUnsignedSignatureProperties (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
