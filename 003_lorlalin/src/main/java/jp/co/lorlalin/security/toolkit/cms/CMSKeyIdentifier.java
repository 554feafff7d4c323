/*
 * Gives the key identifier its own type as a plain ASN.1 octet string. All three constructors pass
 * straight to ASN1OctetString. Two of them decode, either from an already parsed object or from
 * raw TLV bytes, using the given decoder; the third wraps the identifier bytes directly. No extra
 * checks are added, so the length and content rules are those of the octet string base.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/** 
 * KeyIdentifierの実装です。
 * 
 * <p>
 * Subject Key Identifierの値で、公開鍵データを一意に識別するための仕組みを提供します。
 * <p>
 * CMSの仕様 (RFC 5652) の中では、以下のように定義されています。
 * 
 *        SubjectKeyIdentifier ::= OCTET STRING
 * 
 */
public class CMSKeyIdentifier extends ASN1OctetString {
    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSKeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 復号はASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inTLV 復号対象のbyte配列データ
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSKeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param inKeyIdentifierData KeyIdentifierデータ
     */
    public CMSKeyIdentifier(byte[] inKeyIdentifierData) {
        // The bytes are handed on unchanged, and this class adds no null or length check.
        super(inKeyIdentifierData);
    }
}
