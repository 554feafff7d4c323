/*
 * Static helpers for XAdES validation: a byte array comparison that tolerates null and empty
 * arrays, a collection size that tolerates null, extraction of the inner bytes of a certificate or
 * CRL extension, and classification of integer XAdES form codes. The form checks only test fixed
 * integer values and share no state; isUnderXAdESX builds on isXAdESX.
 */
package jp.co.lorlalin.security.xades.util;

import java.security.cert.X509Extension;
import java.util.Collection;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;

public final class XAdESUtil {

	/**
	 * byte配列同士を比較する(nullを許容)
	 * @param b1 比較対象1
	 * @param b2 比較対象2
	 * @return 一致する場合はtrue
	 */
	public static boolean compare(byte[] b1, byte[] b2){
		//まずnullチェック
		if(b1 == null && b2 == null){
			//両方nullなら一致
			return true;
		}
		else if(b1 == null || b2 == null){
			//片方のみnullなら不一致
			return false;
		}
		//次に中身のサイズチェック
		if(b1.length == 0 && b2.length == 0){
			//両方空配列なら一致
			return true;
		}
		else if(b1.length == 0 || b2.length == 0){
			//片方のみ空配列なら不一致
			return false;
		}
		//中身の比較はASN.1ツールキットのutilを使用
		if(ASN1Util.compare(b1, b2) == 0){
			// Equality rests on ASN1Util.compare returning 0. It is reached only with two
			// non-null, non-empty arrays, so null and empty inputs never go to the toolkit.
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Collectionのサイズを生成(nullを許容)
	 * @param oCollection コレクション
	 * @return サイズ(nullの場合は0)
	 */
	public static int getCollectionSize(Collection oCollection){
		// null counts as size 0, so callers need no separate null check.
		if(oCollection == null){
			return 0;
		}
		else{
			return oCollection.size();
		}
	}

	/**
	 * X509拡張のオクテット列情報のうち、オクテット列情報Vをbyte配列として取得
	 * @param oX509Ext 拡張情報
	 * @param sOID OID
	 * @return バイナリデータ(拡張が存在しない場合はnull)
	 * @throws ASN1DecodingException ASN.1デコード例外
	 */
	public static byte[] getX509ExtentionOctetStringV(X509Extension oX509Ext, String sOID)
	throws ASN1DecodingException{

		byte[] bOctStrV = (byte[])null;
		//getExtensionValueはOCTET STRINGで包まれた値を返すため、その中身を取り出す
		byte[] bOctStr = oX509Ext.getExtensionValue(sOID);

		// Java returns the extension as the DER encoding of an OCTET STRING, or null when the OID
		// is absent. The decoder strips that wrapper, so an absent extension gives null and a
		// malformed wrapper throws ASN1DecodingException.
		if(bOctStr != null){
			ASN1BERDecoder oDec = new ASN1BERDecoder();
			ASN1OctetString oOctString  = new ASN1OctetString(bOctStr, oDec);
			bOctStrV = oOctString.getValue();
		}
		return bOctStrV;
	}

	/**
	 * 指定されたXAdESフォームがXAdES-T以上ならtrueを返す
	 * @param nXAdESForm XADESフォーム種別
	 * @return XAdES-T以上の場合はtrue
	 */
	public static boolean isAndOverXAdEST(int nXAdESForm){
		//ES系(FORM_ES_BES, FORM_ES_EPES)は除外
		switch(nXAdESForm){
		// Every value other than FORM_ES_BES and FORM_ES_EPES, including FORM_NONE or negative codes, counts as T or above;
		// this is the exact complement of isES.
		case IAbstractXAdESSignature.FORM_ES_BES : 
		case IAbstractXAdESSignature.FORM_ES_EPES : 
			return false;
		}
		return true;
	}

	/**
	 * 指定されたXAdESフォームがES系ならtrueを返す
	 * @param nXAdESForm XADESフォーム種別
	 * @return ESの場合はtrue
	 */
	public static boolean isES(int nXAdESForm){
		switch(nXAdESForm){
		case IAbstractXAdESSignature.FORM_ES_BES:
		case IAbstractXAdESSignature.FORM_ES_EPES: return true;
		}
		return false;
	}

	/**
	 * 指定されたXAdESフォームがXAdES-X型より下位ならtrueを返す
	 * @param nXAdESForm XADESフォーム種別
	 * @return XAdES-X型より下位の場合はtrue
	 */
	public static boolean isUnderXAdESX(int nXAdESForm){
		switch(nXAdESForm){
		// FORM_ES_A is treated as not below X even though isXAdESX does not count it as X; for example, FORM_ES_T
		// gives true while FORM_ES_X_TYPE2 and FORM_ES_A give false.
		case IAbstractXAdESSignature.FORM_ES_A :
		return false;
		}
		//X型
		if(isXAdESX(nXAdESForm)){
			return false;
		}
		//X型の下
		return true;
	}

	/**
	 * XAdES-X型ならtrue
	 * @param nXAdESForm XADESフォーム種別
	 * @return X型の場合はtrue
	 */
	public static boolean isXAdESX(int nXAdESForm){
		// Only the values FORM_ES_X_TYPE1 through FORM_ES_X_LONG count as X form; every other value returns false.
		switch(nXAdESForm){
		case IAbstractXAdESSignature.FORM_ES_X_TYPE1 : 
		case IAbstractXAdESSignature.FORM_ES_X_TYPE1_LONG : 
		case IAbstractXAdESSignature.FORM_ES_X_TYPE2 : 
		case IAbstractXAdESSignature.FORM_ES_X_TYPE2_LONG : 
		case IAbstractXAdESSignature.FORM_ES_X_LONG : 
		return true;
		}
		return false;
	}

	private XAdESUtil(){} // インスタンス化不可

}
