/*
 * Types the signature value as an ASN.1 octet string holding the raw signature bytes. The
 * constructors forward to ASN1OctetString, either decoding from a parsed object or TLV bytes with
 * the given decoder, or wrapping bytes that have already been produced. Nothing here checks the
 * length or form of the signature.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/** 
 * SignatureValueの実装です。
 * 
 * <p>
 * 署名値のバリューを、バイト列で表現しています。<br>
 * CMSの仕様 (RFC 5652) の中では、以下のように定義されています。
 * 
 *        SignatureValue ::= OCTET STRING
 */
public class CMSSignatureValue extends ASN1OctetString {
    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSSignatureValue(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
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
    public CMSSignatureValue(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param inSignatureValueData 署名値データ
     */
    public CMSSignatureValue(byte[] inSignatureValueData) {
        // The bytes are stored through the base class, with no check that they form a valid
        // signature.
        super(inSignatureValueData);
    }
}
