/*
 * Base for elements whose text content is a URI. The creating constructors require a non-null
 * value and store it as the element text. The element-wrapping constructor keeps the text as it
 * was parsed. setURI and getURI map straight onto setText and getText, with no check of URI
 * syntax.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XAdESAnyURIType extends XAdESElementType {
    /**
     * A null uri throws XAdESException code 105 after the base constructor has already run.
     */
    public XAdESAnyURIType(Document doc, Hashtable namespaces, String uri) throws XMLSecurityException {
        super(doc, namespaces);
        if (uri != null) {
            setURI(uri);
        } else {
            throw new XAdESException(105, "uri cannot be null");
        }
    }

    public XAdESAnyURIType(XMLElementType ancestor, String uri) throws XMLSecurityException {
        super(ancestor);
        if (uri != null) {
            setURI(uri);
        } else {
            throw new XAdESException(105, "uri cannot be null");
        }
    }

    public XAdESAnyURIType(Element elem) throws XMLSecurityException {
        super(elem);
    }

    public void setURI(String uri) {
        setText(uri);
    }

    public String getURI() {
        return getText();
    }
}
