/*
 * Represents an HMACOutputLength element of the xmldsig namespace over HMACOutputLengthType. A new
 * element is built in a Document, with or without an output length given as a BigInteger, or an
 * existing Element is wrapped. Each constructor lets the superclass do the work and then logs an
 * exit entry. The overrides give the fixed tag name and namespace.
 */
package jp.co.lorlalin.xml.security.sig;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.HMACOutputLengthType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:HMACOutputLength

 */
public class XMLHMACOutputLength extends HMACOutputLengthType {
    public static final String tagname = "HMACOutputLength";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Create a XMLHMACOutputLength
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param outputlength
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLHMACOutputLength(Document doc, Hashtable namespaces, BigInteger outputlength) throws XMLSecurityException {
        // BigInteger allows lengths beyond the int range; no bounds or sign check is made here
        // before the value is passed on.
        super(doc, namespaces, outputlength);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:HMACOutputLength element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLHMACOutputLength(Element elem) throws XMLSecurityException {
        // The log call runs only when super(elem) returns normally.
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLHMACOutputLength
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLHMACOutputLength(Document doc, Hashtable namespaces) throws XMLSecurityException {
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * This is the same namespace string as in XMLSignatureMethod, whose four-argument constructor
     * also takes an HMAC output length.
     */
    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
