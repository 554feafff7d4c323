/*
 * Wraps a single XMLOCSPIdentifier in the XAdES element "OCSPRef" through OCSPRefType. The
 * identifier must be constructed before the ref because it is a constructor argument. The finished
 * refs are then collected by XMLOCSPRefs. Parsed content is wrapped through the Element
 * constructor. All paths delegate to the superclass and then log an exit keyed by the tag name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OCSPRefType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOCSPRef class of XAdES.
 *
 */
public class XMLOCSPRef extends OCSPRefType {

    /** Tag name of this Element. */
    public static final String tagname = "OCSPRef";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param ocspId          the OCSPIdentifier to which we construct
     *                        this object.
     * @throws XMLSecurityException
     */
    public XMLOCSPRef(Document           doc,
                        Hashtable          namespaces,
                        XMLOCSPIdentifier   ocspId)
        throws XMLSecurityException
    {
        // The identifier is handed over unchanged; whether it may be null is decided by
        // OCSPRefType.
        super(doc, namespaces, ocspId);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param ocspId         the OCSPIdentifier to which  we construct
     *                       this object.
     * @throws XMLSecurityException
     */
    public XMLOCSPRef(XMLElementType ancestor, XMLOCSPIdentifier ocspId)
        throws XMLSecurityException
    {
        // The document context comes from the ancestor rather than from explicit arguments.
        super(ancestor, ocspId);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLOCSPRef(Element elem)
        throws XMLSecurityException
    {
        // A parsed OCSPRef is interpreted by OCSPRefType, which reports format errors as
        // XMLSecurityException before this method logs anything.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Returns a static constant, so the value is valid even while the superclass constructor
        // is still running.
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
