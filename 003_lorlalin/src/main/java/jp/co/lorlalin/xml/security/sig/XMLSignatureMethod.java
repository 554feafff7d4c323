/*
 * Represents a SignatureMethod element of the xmldsig namespace over SignatureMethodType. A new
 * element is created in a Document either empty, with an algorithm URI, or with an algorithm URI
 * plus an HMAC output length; otherwise an existing Element is wrapped. Each constructor gives the
 * superclass all the work and then logs its exit, and the overrides return the fixed tag name and
 * namespace.
 */
package jp.co.lorlalin.xml.security.sig;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SignatureMethodType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:SignatureMethod
 */
public class XMLSignatureMethod extends SignatureMethodType {
    public static final String tagname = "SignatureMethod";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Create a XMLSignatureMethod
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param signatureMethodURI
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignatureMethod(Document doc, Hashtable namespaces, String signatureMethodURI) throws XMLSecurityException {
        // signatureMethodURI is forwarded without any check here.
        super(doc, namespaces, signatureMethodURI);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Create a XMLSignatureMethod
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param signatureMethodURI
     * @param hmacOutputLength
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignatureMethod(Document doc, Hashtable namespaces, String signatureMethodURI, BigInteger hmacOutputLength) throws XMLSecurityException {
        // hmacOutputLength is a BigInteger, so any size fits; this class does not check it against
        // the algorithm URI.
        super(doc, namespaces, signatureMethodURI, hmacOutputLength);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:SignatureMethod element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignatureMethod(Element elem) throws XMLSecurityException {
        // The exit is logged only if super(elem) returns normally.
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Because the value is a static constant, this method returns it even during superclass
     * construction; static fields are set before any instance exists.
     */
    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLSignatureMethod
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignatureMethod(Document doc, Hashtable namespaces) throws XMLSecurityException {
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
