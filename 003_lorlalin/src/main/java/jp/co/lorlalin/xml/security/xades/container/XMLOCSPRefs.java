/*
 * Collects an array of XMLOCSPRef objects into the XAdES element "OCSPRefs" through OCSPRefsType,
 * the top of the OCSP reference chain. Each ref in turn wraps an XMLOCSPIdentifier. Unlike its
 * sibling classes, the ancestor-based constructor does not call an ancestor form of the superclass
 * constructor. Instead it pulls the Document and namespace table out of the ancestor and uses the
 * same superclass constructor as the explicit form, so both creating paths behave the same.
 * Parsing wraps an existing Element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OCSPRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOCSPRefs class of XAdES.
 *
 */
public class XMLOCSPRefs extends OCSPRefsType {

    /** Tag name of this Element. */
    public static final String tagname = "OCSPRefs";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param ocspRefs        the Array of OCSPRefType to which we
     *                        construct this object
     * @throws XMLSecurityException
     */
    public XMLOCSPRefs(Document            doc,
                         Hashtable           namespaces,
                         XMLOCSPRef[]         ocspRefs)
        throws XMLSecurityException
    {
        // The array is passed on as given; its order and any handling of an empty array or null
        // entries are up to OCSPRefsType.
        super(doc, namespaces, ocspRefs);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param ocspRefs       the Array of OCSPRefType to which we
     *                       construct this object
     * @throws XMLSecurityException
     */
    public XMLOCSPRefs(XMLElementType ancestor, XMLOCSPRef[] ocspRefs)
        throws XMLSecurityException
    {
        // The ancestor is read for its document and namespaces before the superclass runs, so a
        // null ancestor fails here with a NullPointerException rather than an
        // XMLSecurityException.
        super(ancestor.getDocument(), ancestor.getNamespaces(), ocspRefs);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLOCSPRefs(Element elem)
        throws XMLSecurityException
    {
        // Child OCSPRef elements of a parsed element are read by the superclass.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Because this constant is static, it is already available when the superclass constructor
        // reads the element name.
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
