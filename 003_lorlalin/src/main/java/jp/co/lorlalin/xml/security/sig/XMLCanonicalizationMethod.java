/*
 * Represents a CanonicalizationMethod element of the xmldsig namespace by extending
 * CanonicalizationMethodType. Each constructor either builds a new element inside a given
 * Document, with or without a method URI, or wraps an existing Element. It hands all the work to
 * the superclass and then logs an exit entry. The two overrides supply the element's local name
 * and namespace from the static constants.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CanonicalizationMethodType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:CanonicalizationMethod
 */
public class XMLCanonicalizationMethod extends CanonicalizationMethodType {
    /**
     * These are static compile-time constants, so getBaseLocalName and getBaseNamespace can return
     * them even if called before this class's constructor body runs.
     */
    public static final String tagname = "CanonicalizationMethod";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Constructor special-purpose
     * @param doc Document in which the element is located
     * @param namespaces
     * @param canonicalizationMethodURI
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLCanonicalizationMethod(Document doc,Hashtable namespaces,String canonicalizationMethodURI)
    throws XMLSecurityException {
        super(doc,namespaces,canonicalizationMethodURI);
        // getClass() yields the runtime class, so a subclass is logged under its own name; the
        // local name fills the method-name argument.
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:CanonicalizationMethod element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLCanonicalizationMethod(Element elem) throws XMLSecurityException {
        // The element is passed on as it is; this class does not check its name or namespace.
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLCanonicalizationMethod
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLCanonicalizationMethod(Document doc, Hashtable namespaces) throws XMLSecurityException {
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
