/*
 * UnsignedProperties element of XAdES over UnsignedPropertiesType: created empty (its
 * UnsignedSignatureProperties and UnsignedDataObjectProperties are set afterwards) or wrapping a
 * parsed element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.UnsignedPropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Supplies only the name and namespace; building the element and handling its two children is done
 * by UnsignedPropertiesType.
 */
public class XMLUnsignedProperties extends UnsignedPropertiesType {
    public static final String tagname = "UnsignedProperties";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Creates a new empty element in doc with the prefixes in nsTable; no children are added here.
     */
    public XMLUnsignedProperties (Document doc, Hashtable nsTable) throws XMLSecurityException {
        super (doc, nsTable);
        // Logs the constructor exit with the class name and the local name as the method label.
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    /**
     * Hands an existing XMLElementType to the base type in place of a document and namespace
     * table.
     */
    public XMLUnsignedProperties (XMLElementType ancestor) throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    /**
     * Wraps a parsed element; reading its children is left to the base type.
     */
    public XMLUnsignedProperties (Element elem) throws XMLSecurityException {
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
