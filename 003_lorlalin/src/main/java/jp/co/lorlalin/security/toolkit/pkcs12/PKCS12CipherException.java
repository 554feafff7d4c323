/*
 * Exception raised by the PKCS #12 cipher classes when encryption, decryption or their setup
 * fails. Because it extends ASN1DecodingException, catch blocks for that type catch it too.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

/**
 * PKCS12の暗号/復号時の送出する例外.<br>
 * 
 *
 */
public class PKCS12CipherException extends ASN1DecodingException {

    /**
     * コンストラクタ
     */
    public PKCS12CipherException() {
        super();
    }

    /**
     * コンストラクタ
     * 
     * @param inMsg
     *            メッセージ文字列
     */
    public PKCS12CipherException(String inMsg) {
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
    public PKCS12CipherException(Object inObj, String inMsg) {
        // inObj must not be null, because its class name is read: for example, message "x" with a
        // String gives " (x)  occurred at java.lang.String".
        super(" (" + inMsg + ")  occurred at " + inObj.getClass().getName());
    }
}
