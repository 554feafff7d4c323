/*
 * Binds the string-valued XAdES element "Organization" by pairing that tag and the XAdES namespace
 * with XAdESStringType. An XMLOrganization is one of the two parts passed to XMLNoticeRef, next to
 * XMLNoticeNumbers. It can be created in a Document with a namespace table or under an ancestor,
 * or wrapped around a parsed Element. Every path delegates to the superclass and then logs an
 * exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOrganization class of XAdES.
 *
 */
public class XMLOrganization extends XAdESStringType {

    /** Tag name of this Element. */
    public static final String tagname = "Organization";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param val             the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLOrganization(Document           doc,
                           Hashtable          namespaces,
                           String             val)
        throws XMLSecurityException
    {
        // The organization text is forwarded without change; no checks happen in this class.
        super(doc, namespaces, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param val            the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLOrganization(XMLElementType ancestor, String val)
        throws XMLSecurityException
    {
        // The document context is taken from the ancestor.
        super(ancestor, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     */
    public XMLOrganization(Element elem)
        throws XMLSecurityException
    {
        super(elem);
        // Runs only if super(elem) returned normally.
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        return tagname;
    }

    /**
     * Returns the base namespace of this XML Element.
     * @return the base namespace.
     */
    public String getBaseNamespace()
    {
        // Shares the XAdES namespace with XMLNoticeRef, so the Organization part sits in the same
        // namespace as its parent.
        return defaultNamespaceURI;
    }
}
