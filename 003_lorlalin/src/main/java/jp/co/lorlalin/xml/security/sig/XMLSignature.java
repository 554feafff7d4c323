/*
 * Represents the top-level Signature element of the xmldsig namespace by extending SignatureType.
 * Its many constructors cover three routes: wrap an existing Element; build a new element from a
 * signature algorithm URI, with or without a Document, prefix and namespace table; or assemble it
 * from an XMLSignedInfo that is already built and, optionally, an XMLSignatureValue. Every
 * constructor forwards its arguments unchanged to the matching superclass constructor and logs its
 * exit afterwards, so all behaviour lives in SignatureType.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SignatureType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:Signature
 */
public class XMLSignature extends SignatureType {
    public static final String tagname = "Signature";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:Signature element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignature(Element elem) throws XMLSecurityException {
        // The log call comes after super(elem), so it is skipped when wrapping fails with
        // XMLSecurityException.
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Returns the static constant, so the value is the same whichever constructor built the
     * object.
     */
    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLSignature
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param signatureAlgorithmURI the algorithm to be used.
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignature(Document doc, Hashtable namespaces, String signatureAlgorithmURI) throws XMLSecurityException {
            // signatureAlgorithmURI is forwarded unchanged; this class does not check it.
            super(doc, namespaces, signatureAlgorithmURI);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Create a XMLSignature
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @param si <code>XMLSignedInfo</code> containing the cannonicalization method and the list of references.
     * @param sv <code>XMLSignatureValue</code> containing the signature value.
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignature(Document doc, Hashtable namespaces, XMLSignedInfo si, XMLSignatureValue sv) throws XMLSecurityException {
        // Both si and sv must already be built before this call; they are passed on by reference.
        super(doc, namespaces, si, sv);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }

    /**
     * These are the only overloads without a Document argument, and the only ones that declare
     * ParserConfigurationException from javax.xml.parsers.
     */
    public XMLSignature(String signatureAlgorithmURI) throws XMLSecurityException, ParserConfigurationException {
        super(signatureAlgorithmURI);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * prefix is passed on unchanged; what it applies to is decided by SignatureType.
     */
    public XMLSignature(String prefix, String signatureAlgorithmURI) throws XMLSecurityException, ParserConfigurationException {
        super(prefix, signatureAlgorithmURI);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Same as the three-argument form, but with no namespaces table.
     */
    public XMLSignature(Document doc, String signatureAlgorithmURI) throws XMLSecurityException {
        super(doc, signatureAlgorithmURI);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public XMLSignature(Document doc, String prefix, String signatureAlgorithmURI) throws XMLSecurityException {
        super(doc, prefix, signatureAlgorithmURI);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * The fullest form of the algorithm-URI route, taking a prefix and a namespace table together.
     */
    public XMLSignature(Document doc, String prefix, Hashtable namespaces, String signatureAlgorithmURI) throws XMLSecurityException {
        super(doc, prefix, namespaces, signatureAlgorithmURI);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Assembles the signature from finished parts, without a namespaces table or prefix.
     */
    public XMLSignature(Document doc, XMLSignedInfo si, XMLSignatureValue sv) throws XMLSecurityException {
        super(doc, si, sv);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public XMLSignature(Document doc, String prefix, XMLSignedInfo si, XMLSignatureValue sv) throws XMLSecurityException {
        super(doc, prefix, si, sv);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * The fullest form of the assembly route: a prefix, a namespace table and both finished parts.
     */
    public XMLSignature(Document doc, String prefix, Hashtable namespaces, XMLSignedInfo si, XMLSignatureValue sv) throws XMLSecurityException {
        super(doc, prefix, namespaces, si, sv);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Takes a SignedInfo alone, with no XMLSignatureValue argument.
     */
    public XMLSignature(Document doc, String prefix, Hashtable namespaces, XMLSignedInfo si) throws XMLSecurityException {
        super(doc, prefix, namespaces, si);
                    logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }
}
