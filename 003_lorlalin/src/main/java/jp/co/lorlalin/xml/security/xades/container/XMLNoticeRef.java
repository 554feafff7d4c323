/*
 * Builds the XAdES element "NoticeRef" from two parts: an XMLOrganization holding a string and an
 * XMLNoticeNumbers holding an integer list. Both parts are arguments, so they must be constructed
 * before this element. NoticeReferenceType decides how they are placed inside it. Parsed content
 * goes through the Element constructor instead. Every constructor delegates to the superclass and
 * then logs its exit under the tag name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.NoticeReferenceType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLNoticeRef class of XAdES.
 *
 */
public class XMLNoticeRef extends NoticeReferenceType {

    /** Tag name of this Element. */
    public static final String tagname = "NoticeRef";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param organization    the Organization element of this Element.
     * @param noticeNumbers   the NoticeNumbers element of this Element.
     * @throws XMLSecurityException
     */
    public XMLNoticeRef(Document           doc,
                          Hashtable          namespaces,
                          XMLOrganization    organization,
                          XMLNoticeNumbers   noticeNumbers)
        throws XMLSecurityException
    {
        // The organization and noticeNumbers objects are forwarded unchanged in this order; their
        // placement inside the new element is decided by NoticeReferenceType.
        super(doc, namespaces, organization, noticeNumbers);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param organization   the Organization element of this Element.
     * @param noticeNumbers  the NoticeNumbers element of this Element.
     * @throws XMLSecurityException
     */
    public XMLNoticeRef(XMLElementType  ancestor,
                          XMLOrganization organization,
                          XMLNoticeNumbers noticeNumbers)
        throws XMLSecurityException
    {
        // Same two parts, but the document context comes from the ancestor rather than being
        // passed explicitly.
        super(ancestor, organization, noticeNumbers);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLNoticeRef(Element elem)
        throws XMLSecurityException
    {
        // Child elements of a parsed NoticeRef are read by the superclass, which signals a wrong
        // internal format with XMLSecurityException.
        super(elem);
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
        // Sharing the XAdES namespace constant with XMLOrganization and XMLNoticeNumbers keeps the
        // parent and its parts in one namespace.
        return defaultNamespaceURI;
    }
}
