/*
 * Represents a SignatureValue element of the xmldsig namespace by extending SignatureValueType. It
 * either wraps an existing Element or creates a new element in a Document. No constructor here
 * takes a value, so any value must come from outside this class. Each constructor defers to super
 * and then logs its exit.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SignatureValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * http://www.w3.org/2000/09/xmldsig#:SignatureValue.
 */
public class XMLSignatureValue extends SignatureValueType{

    /**
     * Static constants, available to the overrides before any instance fields are set.
     */
    public static final String tagname = "SignatureValue";
    public static final String defaultNamespaceURI =
    "http://www.w3.org/2000/09/xmldsig#";


    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:SignatureValue element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignatureValue(Element elem) throws XMLSecurityException {
        super(elem);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseLocalName() {
        return this.tagname;
    }

    /**
     * Create a XMLSignatureValue
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLSignatureValue(Document doc, Hashtable namespaces) throws XMLSecurityException {
            // Runs after super(doc, namespaces) returns; a thrown XMLSecurityException skips it.
            super(doc, namespaces);
            logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
