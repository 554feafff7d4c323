/*
 * UnsignedDataObjectProperties element of XAdES over UnsignedDataObjectPropertiesType: created
 * empty (UnsignedDataObjectProperty children are added afterwards) or wrapping a parsed element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.UnsignedDataObjectPropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds only its name and namespace; element creation, child handling and their checks come from
 * UnsignedDataObjectPropertiesType.
 */
public class XMLUnsignedDataObjectProperties extends UnsignedDataObjectPropertiesType {
    public static final String tagname = "UnsignedDataObjectProperties";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Creates a new empty element in doc, using the namespace prefixes in nsTable.
     */
    public XMLUnsignedDataObjectProperties (Document doc, Hashtable nsTable) throws XMLSecurityException {
        super (doc, nsTable);
        // Logs the constructor's exit through the inherited logger, passing the class name and the
        // local name as the method label.
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    /**
     * Passes an existing XMLElementType to the base type instead of a document and namespace
     * table; the base decides what is taken from it.
     */
    public XMLUnsignedDataObjectProperties (XMLElementType ancestor) throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    /**
     * Wraps a parsed element; the base type reads and checks its children.
     */
    public XMLUnsignedDataObjectProperties (Element elem) throws XMLSecurityException {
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
