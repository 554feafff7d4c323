/*
 * Base for ds:CryptoBinary elements, which hold a non-negative integer as Base64 of its big-endian
 * bytes. setBigInteger strips the sign byte Java adds and passes the bytes to the Base64 layer of
 * SigBase64BinaryType. getBigInteger decodes them and reads them as positive, so the two
 * round-trip for values of zero or more.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ds:CryptoBinaryスキーマクラス。<br>
 * 整数をその符号なしビッグエンディアン表現のbase64で保持する。
 */
public abstract class CryptoBinaryType extends SigBase64BinaryType {

    public CryptoBinaryType(Document doc, Hashtable namespaces) throws XMLSecurityException {
	super(doc, namespaces);
    }

    public CryptoBinaryType(Document doc, Hashtable namespaces, BigInteger val) throws XMLSecurityException {
	super(doc, namespaces);
	if (val != null) {
	    setBigInteger(val);
	} else {
	    throw new SigException(105, "value cannot be null");
	}
    }

    public CryptoBinaryType(Element elem) throws XMLSecurityException {
	super(elem);
    }

    /**
     * 整数を指定します。先頭の符号用0バイトは書きません。
     * @param value 整数
     */
    public void setBigInteger(BigInteger value) {
	byte[] bytes = value.toByteArray();
	// Example: 128 gives bytes 00 80, because Java adds a sign byte, and only 80 is written. The
	// length check keeps zero as its single 00 byte.
	if (bytes.length > 1 && bytes[0] == 0) {
	    byte[] unsigned = new byte[bytes.length - 1];
	    System.arraycopy(bytes, 1, unsigned, 0, unsigned.length);
	    bytes = unsigned;
	}
	setBase64(bytes);
    }

    /**
     * 整数を取得します。
     * @return 整数
     */
    public BigInteger getBigInteger() {
	// Signum 1 reads the bytes as unsigned, so the byte 80 comes back as 128, not -128.
	return new BigInteger(1, getBase64());
    }
}
