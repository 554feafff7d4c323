/*
 * Base for elements that hold an integer as decimal text; BigInteger is used so values of any size
 * are kept.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XAdESIntegerType extends XAdESElementType {
    /**
     * The creating constructors reject null with code 105, while setInteger uses code 200 for the
     * same case.
     */
    public XAdESIntegerType(Document doc, Hashtable namespaces, BigInteger val) throws XMLSecurityException {
        super(doc, namespaces);
        if (val != null) {
            setInteger(val);
        } else {
            throw new XAdESException(105, "BigInteger value cannot be null");
        }
    }

    public XAdESIntegerType(XMLElementType ancestor, BigInteger val) throws XMLSecurityException {
        super(ancestor);
        if (val != null) {
            setInteger(val);
        } else {
            throw new XAdESException(105, "BigInteger value cannot be null");
        }
    }

    public XAdESIntegerType(Element elem) throws XMLSecurityException {
        super(elem);
    }

    public void setInteger(BigInteger val) throws XMLSecurityException {
        if (val != null) {
            // Radix 10 writes plain decimal digits, for example 255 as "255" and -7 as "-7".
            setText(val.toString(10));
        } else {
            throw new XAdESException(200, "BigInteger value cannot be null");
        }
    }

    /**
     * Parses the text as it stands, without trimming; empty text or surrounding whitespace makes
     * the BigInteger constructor throw NumberFormatException, unlike XAdESDateTimeType, which
     * trims.
     */
    public BigInteger getInteger() {
        return new BigInteger(getText(), 10);
    }
}
