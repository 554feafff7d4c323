/*
 * Represents an Object element of the xmldsig namespace on top of ObjectType, either newly created
 * in a Document or wrapping an existing Element. Unlike most of its sibling classes, it has no
 * constructor that takes an initial value or URI. Both constructors delegate to the superclass and
 * then log their exit.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.ObjectType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * http://www.w3.org/2000/09/xmldsig#:Object
 */
public class XMLObject extends ObjectType {
    /**
     * Static constants, readable from getBaseLocalName even before this constructor's body runs.
     */
    public static final String tagname = "Object";
    public static final String defaultNamespaceURI =
            "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Create a XMLObject
     * @param doc Document in which the element is located
     * @param namespaces Hashtable
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLObject(Document doc, Hashtable namespaces) throws XMLSecurityException {
        super(doc, namespaces);
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    /**
     * Constructor for use with a Element return by getElement()
     * @param elem Element corresponding to a http://www.w3.org/2000/09/xmldsig#:Object element type
     * @throws jp.co.lorlalin.xml.security.XMLSecurityException
     */
    public XMLObject(Element elem) throws XMLSecurityException {
        super(elem);
        // Logged after super(elem) returns, so a failed wrap leaves no exit entry.
        logger.exiting(this.getClass().getName(), this.getBaseLocalName());
    }

    public String getBaseLocalName() {
        return this.tagname;
    }

    public String getBaseNamespace() {
        return this.defaultNamespaceURI;
    }
}
