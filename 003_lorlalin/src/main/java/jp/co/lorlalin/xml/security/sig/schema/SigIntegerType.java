/*
 * Base for XML Signature elements holding an integer as element text, written in base 10 by
 * setInteger and parsed back by getInteger.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SigIntegerTypeスキーマクラス。
 */
public abstract class SigIntegerType extends SigElementType {
    
    public SigIntegerType(Document doc, Hashtable namespaces, BigInteger val) throws XMLSecurityException {
	super(doc, namespaces);
	setInteger( val );
    }

    public SigIntegerType(XMLElementType ancestor, BigInteger val) throws XMLSecurityException {
	super(ancestor);
	setInteger( val );
    }

    public SigIntegerType(Element elem) throws XMLSecurityException {
	super(elem);
    }
    
    /**
     * Integerを指定します。
     * @param val Integer
     */
    public void setInteger( BigInteger val) {
	// For example, 65537 is stored as the text 65537, and a negative value keeps its minus sign.
	setText( val.toString( 10 ) );
    }
    
    /**
     * Integerを取得します。
     * @return Integer
     */
    public BigInteger getInteger() {
	// Text that is not a base-10 integer, such as an empty element, makes the BigInteger
	// constructor throw NumberFormatException.
	return new BigInteger( getText(), 10 );
    }
}
