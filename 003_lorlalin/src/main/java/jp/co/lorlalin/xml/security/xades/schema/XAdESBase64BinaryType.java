/*
 * Base for elements whose content is binary data held as Base64 text; the base class's
 * setBase64Text and getBase64Text do the encoding and decoding.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XAdESBase64BinaryType extends XAdESElementType {
    /**
     * The creating constructors reject a null array with code 105. The element-wrapping
     * constructor keeps whatever text the element already has.
     */
    public XAdESBase64BinaryType(Document doc, Hashtable namespaces, byte[] val) throws XMLSecurityException {
        super(doc, namespaces);
        if (val != null) {
            setBase64(val);
        } else {
            throw new XAdESException(105, "binary data cannot be null");
        }
    }

    public XAdESBase64BinaryType(XMLElementType ancestor, byte[] val) throws XMLSecurityException {
        super(ancestor);
        if (val != null) {
            setBase64(val);
        } else {
            throw new XAdESException(105, "binary data cannot be null");
        }
    }

    public XAdESBase64BinaryType(Element elem) throws XMLSecurityException {
        super(elem);
    }

    public void setBase64(byte[] val) {
        super.setBase64Text(val);
    }

    /**
     * Decodes the current element text on every call; nothing is cached here.
     */
    public byte[] getBase64() {
        return super.getBase64Text();
    }
}
