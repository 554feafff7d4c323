/*
 * Declares the XAdES element "OtherRef" on the generic XAdESElementType, with the same shape as
 * XMLOtherCertificate and a different tag name. The constructors take no content: new elements
 * come from a Document with a namespace table or from an ancestor, and existing ones are wrapped
 * from a parsed Element. In every case the superclass does the work and the subclass then logs an
 * exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOtherRef class of XAdES.
 *
 */
public class XMLOtherRef extends XAdESElementType {

    /** Tag name of this Element. */
    public static final String tagname = "OtherRef";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @throws XMLSecurityException
     */
    public XMLOtherRef(Document           doc,
                         Hashtable          namespaces)
        throws XMLSecurityException
    {
        // No child content is passed; the element starts as XAdESElementType builds it.
        super(doc, namespaces);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @throws XMLSecurityException
     */
    public XMLOtherRef(XMLElementType ancestor)
        throws XMLSecurityException
    {
        // The document context comes from the ancestor.
        super(ancestor);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLOtherRef(Element elem)
        throws XMLSecurityException
    {
        // Whatever the parsed element contains is kept as XAdESElementType handles it.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // This constant is the only difference from XMLOtherCertificate.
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
