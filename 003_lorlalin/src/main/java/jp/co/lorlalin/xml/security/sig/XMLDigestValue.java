/*
 * Represents a DigestValue element of the xmldsig namespace through DigestValueType. Constructors
 * create the element in a Document, optionally carrying the raw digest bytes, or wrap an Element
 * already in a tree. The superclass does the building and this class then logs an exit entry.
 * Creating from a Document may raise SigException as well as XMLSecurityException, while wrapping
 * declares only the latter.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.schema.DigestValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:DigestValue
 */
public class XMLDigestValue extends DigestValueType {
    public static final String tagname = "DigestValue";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Create a XMLDigestValue
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param digest
     * @throws jp.co.lorlalin.xml.security.sig.exceptions.SigException
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLDigestValue(Document doc, Hashtable namespaces, byte[] digest) throws SigException,
        XMLSecurityException {
        // The byte array reference is handed to the superclass unchanged.
        super(doc, namespaces, digest);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:DigestValue element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLDigestValue(Element elem) throws XMLSecurityException {
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Returns the constant, not the element's actual name.
     */
    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLDigestValue
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.sig.exceptions.SigException
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLDigestValue(Document doc, Hashtable namespaces) throws SigException, XMLSecurityException {
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Every element class in this package returns this same xmldsig namespace string.
     */
    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
