/*
 * Defines the XAdES element "NoticeNumbers" as an IntegerListType, which holds a list of integers
 * under that tag in the XAdES namespace. None of the creating constructors accepts integers, so a
 * new instance starts with whatever contents IntegerListType sets up, and any numbers are added
 * through the superclass. The Element constructor wraps parsed content instead. An
 * XMLNoticeNumbers is one of the two parts handed to XMLNoticeRef.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.IntegerListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 'NoticeNumbers' Element of XAdES.
 *
 */
public class XMLNoticeNumbers extends IntegerListType {

    /** Tag name of this Element. */
    public static final String tagname = "NoticeNumbers";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @throws XMLSecurityException
     */
    public XMLNoticeNumbers(Document           doc,
                         Hashtable          namespaces)
        throws XMLSecurityException
    {
        // No values are supplied at construction; filling the list is left to IntegerListType's
        // own members.
        super(doc, namespaces);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @throws XMLSecurityException
     */
    public XMLNoticeNumbers(XMLElementType ancestor)
        throws XMLSecurityException
    {
        // The ancestor supplies the document context in place of an explicit Document and
        // namespace table.
        super(ancestor);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLNoticeNumbers(Element elem)
        throws XMLSecurityException
    {
        // Parsing the list items from the element is the superclass's job, and it reports a
        // malformed list as XMLSecurityException.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // This constant is also what the exit log above records as the method name argument.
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
