/*
 * OCTET STRING subtype that adds no fields, checks or methods of its own. Both constructors pass
 * the raw TLV bytes, or an already decoded ASN1Object, together with the decoder straight to
 * ASN1OctetString, so every decode rule and every ASN1DecodingException comes from that
 * superclass.
 */
package jp.co.lorlalin.security.toolkit.pkcs9;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
* PKCS#9の LocalKeyId クラスの定義
*
*/
public class PKCS9LocalKeyId
	extends ASN1OctetString {

	/**
	 * コンストラクタ
	 * @param inTLV ASN.1形式の生データ
	 * @param inAsn1Dec ASN1Decoder
	 * @throws ASN1DecodingException デコードエラー
	 */
	public PKCS9LocalKeyId (byte[] inTLV, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}

	/**
	 * コンストラクタ
	 * @param inObj ASN1Objサブクラス
	 * @param inAsn1Dec ASN1Decoder
	 * @throws ASN1DecodingException デコードエラー
	 */
	public PKCS9LocalKeyId (ASN1Object inObj, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
	}


}
