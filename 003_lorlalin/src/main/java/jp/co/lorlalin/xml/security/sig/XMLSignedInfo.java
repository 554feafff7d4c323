/*
 * Represents a SignedInfo element of the xmldsig namespace over SignedInfoType. New elements are
 * built in a Document, either empty or from a canonicalization method URI and a signature method
 * URI, and existing ones are wrapped from an Element. Each constructor leaves the work to the
 * superclass and then logs an exit entry. The overrides read the static constants through the
 * class name, which gives the same values as the this-qualified form used in sibling classes.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SignedInfoType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:SignedInfo
 */
public class XMLSignedInfo extends SignedInfoType {

    /** Field tagname           */
    public static final String tagname = "SignedInfo";

    /** Field defaultNamespaceURI           */
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     *
     * @param elem
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignedInfo(Element elem) throws XMLSecurityException {
        // The log call runs only after super(elem) returns normally.
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     *
     * @return the local name of this element
     */
    public String getBaseLocalName() {
        // Refers to the static field by class name; the value stays fixed whatever Element is
        // wrapped.
        return XMLSignedInfo.tagname;
    }

    /**
     * Create a XMLSignedInfo
     * @param doc Document in which the element is located
     * @param namespaces
     * @param canonicalizationMethodURI
     * @param signatureMethodURI The algorithm to be used for the signature value
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignedInfo(Document doc, Hashtable namespaces, String canonicalizationMethodURI, String signatureMethodURI) throws XMLSecurityException {
        // The URIs are forwarded in this order, canonicalization first and signature method
        // second; since both are plain Strings, swapping them would still compile.
        super(doc, namespaces, canonicalizationMethodURI,signatureMethodURI);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Create a XMLSignedInfo
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignedInfo(Document doc, Hashtable namespaces) throws XMLSecurityException {
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     *
     * @return the namespace of this element
     */
    public String getBaseNamespace() {
        // Returns the constant without looking at the namespace of any wrapped Element.
        return XMLSignedInfo.defaultNamespaceURI;
    }
}
