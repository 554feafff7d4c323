/*
 * Binds the string-valued XAdES element "MimeType" by pairing that tag and the XAdES namespace
 * with XAdESStringType. Callers build one from a Document with a namespace table, from an ancestor
 * element, or by wrapping a parsed Element. The superclass does the creation or parsing in every
 * case, after which the constructor logs an exit entry. No checking of the MIME string happens in
 * this class.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLMimeType class of XAdES.
 *
 */
public class XMLMimeType extends XAdESStringType {

    /** Tag name of this Element. */
    public static final String tagname = "MimeType";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param val             the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLMimeType(Document           doc,
                       Hashtable          namespaces,
                       String             val)
        throws XMLSecurityException
    {
        // val is passed on as-is; nothing here checks that it is a well-formed media type.
        super(doc, namespaces, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param val            the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLMimeType(XMLElementType ancestor, String val)
        throws XMLSecurityException
    {
        // The ancestor provides the document context for the new element.
        super(ancestor, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLMimeType(Element elem)
        throws XMLSecurityException
    {
        super(elem);
        // Logged only on success, since an exception from super(elem) leaves the constructor
        // before this line.
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Both overrides return static constants, so two MimeType instances always report the same
        // name and namespace.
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
