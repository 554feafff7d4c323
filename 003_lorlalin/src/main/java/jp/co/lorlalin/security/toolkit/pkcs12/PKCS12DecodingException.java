/*
 * Decoding exception raised by the PKCS #12 classes for wrong element counts, unsupported
 * identifiers and illegal element types. Because it extends ASN1DecodingException, existing
 * handlers for that type catch it.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

/**
 * PKCS12モジュール内のデコーディング例外.<br>
 * <br>
 * 
 */
public class PKCS12DecodingException extends ASN1DecodingException {

    /** コンストラクタ */
    public PKCS12DecodingException() {
        super();
    }

    /**
     * コンストラクタ
     * 
     * @param inMsg
     *            メッセージ文字列
     */
    public PKCS12DecodingException(String inMsg) {
        super(inMsg);
    }

    /**
     * コンストラクタ
     * 
     * @param inObj
     *            発生場所オブジェクト
     * @param inMsg
     *            メッセージ
     */
    public PKCS12DecodingException(Object inObj, String inMsg) {
        // inObj must not be null, because its class name is read to build the message, in the form
        // " (msg)  occurred at ClassName".
        super(" (" + inMsg + ")  occurred at " + inObj.getClass().getName());
    }
}
