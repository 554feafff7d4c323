/*
 * The CMS EncryptedContentInfo (RFC 5652 6.1) of EnvelopedData and EncryptedData. It has the same
 * syntax as the PKCS #7 EncryptedContentInfo, so PKCS7EncryptedContentInfo does the decoding and
 * provides the getters.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7EncryptedContentInfo;

/**
 * EncryptedContentInfoの実装です。
 *
 *        EncryptedContentInfo ::= SEQUENCE {
 *          contentType ContentType,
 *          contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *          encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 */
public class CMSEncryptedContentInfo extends PKCS7EncryptedContentInfo {

    /**
     * インスタンスの生成を行います。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSEncryptedContentInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }
}
