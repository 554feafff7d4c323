/*
 * Base for XML Signature elements whose text content is base64-encoded binary. The byte-array
 * constructors fill the text through setBase64Text, and setBase64 and getBase64 pass straight
 * through to the parent's base64 text helpers.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SigBase64BinaryTypeスキーマクラス。
 */
public abstract class SigBase64BinaryType extends SigElementType {
    public SigBase64BinaryType(Document doc, Hashtable namespaces) throws XMLSecurityException {
	super(doc, namespaces);
    }

    public SigBase64BinaryType(XMLElementType ancestor) throws XMLSecurityException {
	super(ancestor);
    }
    
    /**
     * A null val is refused with SigException 105 instead of leaving an empty element; the
     * constructors without val leave the text untouched.
     */
    public SigBase64BinaryType(Document doc, Hashtable namespaces, byte[] val) throws SigException, XMLSecurityException {
	super(doc, namespaces);
	if (val != null) {
	    setBase64Text(val);
	} else {
	    throw new SigException(105, "binary data cannot be null");
	}
    }

    public SigBase64BinaryType(XMLElementType ancestor, byte[] val) throws SigException, XMLSecurityException {
	super(ancestor);
	if (val != null) {
	    setBase64Text(val);
	} else {
	    throw new SigException(105, "binary data cannot be null");
	}
    }

    public SigBase64BinaryType(Element elem) throws XMLSecurityException {
	super(elem);
    }
    
    /**
     * バイナリを指定します。
     * @param value バイナリ
     */
    public void setBase64(byte[] value) {
	super.setBase64Text(value);
    }
    
    /**
     * バイナリを取得します。
     * @return バイナリ
     */
    public byte[] getBase64() {
	return super.getBase64Text();
    }
}
