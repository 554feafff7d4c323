/*
 * Represents a Reference element of the xmldsig namespace over ReferenceType. Besides wrapping an
 * existing Element, it builds a new element in a Document from a target URI, optionally with an
 * XMLTransforms chain, a digest algorithm URI, or both. The overloads differ only in which of
 * these they forward. Every constructor defers to the superclass and logs an exit entry
 * afterwards, and the overrides report the fixed tag name and namespace.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.schema.ReferenceType;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:Reference
 */
public class XMLReference extends ReferenceType {
    public static final String tagname = "Reference";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:Reference element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLReference(Element elem) throws XMLSecurityException {
        // The Element is passed on as it is; this class neither checks its name nor reads its
        // children.
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLReference
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param uri
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLReference(Document doc, Hashtable namespaces, String uri) throws XMLSecurityException {
            // With only a URI given, any transforms and digest method are left to ReferenceType.
            super(doc, namespaces, uri);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Create a XMLReference
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param uri
     * @param digestURI
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLReference(Document doc, Hashtable namespaces, String uri, String digestURI) throws XMLSecurityException {
        // digestURI names the digest algorithm; no transforms are given in this form.
        super(doc, namespaces, uri, digestURI);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Create a XMLReference
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param uri
     * @param transforms
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLReference(Document doc, Hashtable namespaces, String uri, XMLTransforms transforms) throws XMLSecurityException {
        // The XMLTransforms object is handed over by reference and is not copied here.
        super(doc, namespaces, uri, transforms);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Create a XMLReference
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param uri
     * @param transforms
     * @param digestURI
     * @throws jp.co.lorlalin.xml.security.sig.exceptions.SigException
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLReference(Document doc, Hashtable namespaces, String uri, XMLTransforms transforms, String digestURI) throws SigException, XMLSecurityException {
        // Only this overload also declares SigException, alongside XMLSecurityException.
        super(doc, namespaces, uri, transforms, digestURI);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Returns the constant regardless of the namespace of a wrapped Element.
     */
    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
