/*
 * Represents the messageDigest value as an OCTET STRING by reusing CAdESOctetString unchanged.
 * Decoding, argument checks and encoding all come from the superclass, which also supplies the
 * encode method that CAdESObject requires.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;

/**
 * <strong>messageDigest属性を表すクラス</strong>
 */
public class CAdESMessageDigest
                extends CAdESOctetString
                implements CAdESObject {
    /**
     * <strong>コンストラクタ</strong>
     */
    public CAdESMessageDigest() {
    }

    /**
     * <strong>コンストラクタ</strong><br>
     * DERエンコードされたmessageDigestの値をオブジェクトに変換する
     * 
     * @param bBinary DERエンコードされたmessageDigestのデータ
     * @throws CAdESParameterException 引数が不正な場合
     * @throws CAdESValidateException デコードに失敗した場合
     */
    public CAdESMessageDigest(byte[] bBinary)
    throws CAdESParameterException, CAdESValidateException {
        // Checking and decoding are left entirely to CAdESOctetString.
        super(bBinary);
    }
}
