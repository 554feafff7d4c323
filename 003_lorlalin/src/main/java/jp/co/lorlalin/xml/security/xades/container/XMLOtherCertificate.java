/*
 * Declares the XAdES element "OtherCertificate" on top of the generic XAdESElementType, which
 * carries no typed value. None of the constructors passes any content, so a new instance holds
 * whatever XAdESElementType creates by default. A parsed instance keeps the content of the wrapped
 * Element. Each constructor delegates to the superclass and then logs an exit under the tag name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOtherCertificate class of XAdES.
 *
 */
public class XMLOtherCertificate extends XAdESElementType {

    /** Tag name of this Element. */
    public static final String tagname = "OtherCertificate";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @throws XMLSecurityException
     */
    public XMLOtherCertificate(Document           doc,
                                 Hashtable          namespaces)
        throws XMLSecurityException
    {
        // Only the Document and namespace table are supplied; no content is added here.
        super(doc, namespaces);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @throws XMLSecurityException
     */
    public XMLOtherCertificate(XMLElementType ancestor)
        throws XMLSecurityException
    {
        // The ancestor provides the document context for the new, content-free element.
        super(ancestor);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLOtherCertificate(Element elem)
        throws XMLSecurityException
    {
        // The wrapped element's content is left to XAdESElementType; nothing here inspects it.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Returns a static constant, so the value is already correct while the superclass
        // constructor is still running.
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
