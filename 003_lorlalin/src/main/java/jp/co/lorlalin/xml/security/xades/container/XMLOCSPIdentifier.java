/*
 * Defines the XAdES element "OCSPIdentifier" as an OCSPIdentifierType composed of an
 * XMLResponderID and an XMLProducedAt. Those two parts are built first and passed in. In the
 * reference chain, XMLOCSPRef takes one of these identifiers and XMLOCSPRefs takes an array of
 * those refs. So data flows upward from the responder and time parts into the refs collection.
 * Parsing wraps an existing Element instead. Every constructor delegates to the superclass and
 * then logs its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OCSPIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOCSPIdentifier class of XAdES.
 *
 */
public class XMLOCSPIdentifier extends OCSPIdentifierType {

    /** Tag name of this Element. */
    public static final String tagname = "OCSPIdentifier";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param responderId     the ResponderID to which we construct
     *                        this object.
     * @param producedAt      the ProducedAt to which we construct
     *                        this object.
     * @throws XMLSecurityException
     */
    public XMLOCSPIdentifier(Document           doc,
                               Hashtable          namespaces,
                               XMLResponderID     responderId,
                               XMLProducedAt      producedAt)
        throws XMLSecurityException
    {
        // responderId and producedAt are forwarded in this order; how they are placed inside the
        // identifier is decided by OCSPIdentifierType.
        super(doc, namespaces, responderId, producedAt);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param responderId    the ResponderID to which we construct
     *                       this object.
     * @param producedAt     the ProducedAt to which we construct
     *                       this object.
     * @throws XMLSecurityException
     */
    public XMLOCSPIdentifier(XMLElementType ancestor,
                               XMLResponderID responderId,
                               XMLProducedAt  producedAt)
        throws XMLSecurityException
    {
        // The ancestor-based form takes the same two parts, with the document context coming from
        // the ancestor.
        super(ancestor, responderId, producedAt);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLOCSPIdentifier(Element elem)
        throws XMLSecurityException
    {
        // Reading the responder and time children from a parsed element is the superclass's work,
        // which raises XMLSecurityException on a bad layout.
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
        // Returns the shared XAdES namespace constant, matching the parent XMLOCSPRef so the
        // nested elements agree.
        return defaultNamespaceURI;
    }
}
