/*
 * Represents a DigestMethod element of the xmldsig namespace on top of DigestMethodType. A new
 * element is created in a Document, with or without a digest algorithm URI, or an existing Element
 * is wrapped. Every constructor defers to the superclass and only then logs its exit.
 * getBaseLocalName and getBaseNamespace report the fixed tag name and namespace.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.DigestMethodType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:DigestMethod
 */
public class XMLDigestMethod extends DigestMethodType {
    public static final String tagname = "DigestMethod";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Create a XMLDigestMethod
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param digestURI
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLDigestMethod(Document doc, Hashtable namespaces, String digestURI) throws XMLSecurityException {
        // digestURI is forwarded without any check in this class.
        super(doc, namespaces, digestURI);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:DigestMethod element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLDigestMethod(Element elem) throws XMLSecurityException {
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Returns the class constant rather than anything read from the element, so a wrapped Element
     * with another name still reports DigestMethod.
     */
    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLDigestMethod
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLDigestMethod(Document doc, Hashtable namespaces) throws XMLSecurityException {
            // The logging call runs only after super returns; if the superclass throws
            // XMLSecurityException, no exit entry is logged.
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
