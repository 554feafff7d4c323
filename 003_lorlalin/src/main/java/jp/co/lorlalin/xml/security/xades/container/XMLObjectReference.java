/*
 * Binds the XAdES element "ObjectReference" to XAdESAnyURIType, whose content is a single URI
 * string. New elements are created from a Document with a namespace table or from an ancestor
 * element. Parsed ones are wrapped from an existing Element. Each constructor lets the superclass
 * build or read the element and then logs its exit under the tag name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLObjectReference class of XAdES.
 *
 */
public class XMLObjectReference extends XAdESAnyURIType {

    /** Tag name of this Element. */
    public static final String tagname = "ObjectReference";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param uri             the URI value of this Element.
     * @throws XMLSecurityException
     */
    public XMLObjectReference(Document           doc,
                              Hashtable          namespaces,
                              String             uri)
        throws XMLSecurityException
    {
        // The uri string is passed through as given; any URI syntax checking belongs to
        // XAdESAnyURIType.
        super(doc, namespaces, uri);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param uri            the URI value of this Element.
     * @throws XMLSecurityException
     */
    public XMLObjectReference(XMLElementType ancestor, String uri)
        throws XMLSecurityException
    {
        // The ancestor replaces the explicit Document and namespace table.
        super(ancestor, uri);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLObjectReference(Element elem)
        throws XMLSecurityException
    {
        // A failure while reading the URI from the element ends the constructor with
        // XMLSecurityException before the log line.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Returns a static constant, so the superclass sees the correct name even if it asks
        // during its own construction.
        return tagname;
    }

    /**
     * Returns the base namespace of this XML Element.
     * @return the base namespace.
     */
    public String getBaseNamespace()
    {
        return defaultNamespaceURI;
    }
}
