/*
 * Base for timestamp attributes that may carry several timestamp tokens, each kept as one value of
 * the underlying CAdESAttribute. Tokens come in as encoded bytes and are decoded with a BER
 * decoder on add and set. They go out as bytes re-encoded with a BER encoder on get. The index
 * used by getTimeStampToken and setTimeStampToken therefore refers to the attribute's value list,
 * and countTimeStampToken reports its size. setTimeStampToken declares a calling-sequence
 * exception for use before any token exists, so addTimeStampToken normally comes first.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * 
 * タイムスタンプ属性値を取り扱うための抽象クラスです。
 *
 */
public abstract class AbstractCAdESTimeStampAttribute extends CAdESAttribute
{
	/**
	 * 
	 * 初期化を伴うコンストラクタです。
	 * 
	 * 
	 * @param bEncoded	エンコード済みデータ
	 * 
	 * @exception	CAdESValidateException
	 * 				bDerがnullの場合
	 * 				bDerがNon-DERの場合
	 * 				bDerがCAdES規格Attributeでない場合
	 * @exception	CAdESParameterException
	 * 				bEncodedの指定が不正な場合
	 */
	public AbstractCAdESTimeStampAttribute(byte[] bEncoded)
									throws CAdESValidateException, CAdESParameterException
	{
		super(bEncoded);
		return;
	}
	
	/**
	 * 
	 * 初期化を行わないコンストラクタです。
	 * 
	 * 
	 * @param sAttrTypeOIDString	属性種別OID
	 * 
	 * @exception	CAdESParameterException
	 * 				sOIDStringの指定が不正な場合
	 * @exception	CAdESValidateException
	 * 				値が不正なデータ場合
	 */
	public AbstractCAdESTimeStampAttribute(String sAttrTypeOIDString) 
								throws CAdESParameterException, CAdESValidateException
	{
		super(sAttrTypeOIDString);
		return;
	}
	
	
	/**
	 * 
	 * タイムスタンプトークンを追加します。
	 * 
	 * 
	 * @param bTimeStampToken	TimeStampToken情報
	 * 
	 * @exception	CAdESValidateException
	 * 				TimeStampTokenが不正な場合
	 * @exception	CAdESParameterException
	 * 				bTimeStampTokenの指定が不正な場合
	 */
	public final void addTimeStampToken(byte[] bTimeStampToken) 
								throws CAdESValidateException, CAdESParameterException
	{
		// A fresh BER decoder is created for each call, so no decoder state carries over from one
		// token to the next.
		addAttrValue(bTimeStampToken, new ASN1BERDecoder());
		return;
	}
	
	
	/**
	 * 
	 * タイムスタンプトークンの数を返します。
	 * 
	 * 
	 * @return	タイムスタンプトークン数
	 */
	public final int countTimeStampToken()
	{
		// Delegates to the attribute value count, so every token stored through addTimeStampToken
		// is counted here.
		return (countAttrValue());
	}
	
	
	/**
	 * 
	 * TimeStampToken を取得します。
	 * 
	 * 
	 * @param nIndex	対象のTimeStampTokenのインデックス
	 * 
	 * @return	対象のTimeStampToken
	 * 
	 * @exception	CAdESParameterException
	 * 				nIndexが不正な場合
	 * @exception	CAdESValidateException
	 * 				encodeに失敗した場合
	 */
	public final byte[] getTimeStampToken(int nIndex)
								throws CAdESParameterException, CAdESValidateException
	{
		// Re-encodes the stored value at nIndex with BER; a failure to encode surfaces as
		// CAdESValidateException.
		return (getAttrValue(nIndex, new ASN1BEREncoder()));
	}
	
	
	/**
	 * 
	 * TimeStampTokenを置き換えます。
	 * 
	 * 
	 * @param nIndex	対象のTimeStampTokenのインデックス
	 * @param bTimeStampToken	TimeStampToken情報
	 * 
	 * @return	置き換え前のTimeStampToken
	 * 
	 * @exception	CAdESValidateException
	 * 				encodeに失敗した場合
	 * @exception	CAdESParameterException
	 * 				nIndexが不正な場合
	 * @exception	CAdESCallingSequenceException
	 * 				初期化(addTimeStampToken)されていない場合
	 */
	public final byte[] setTimeStampToken(int nIndex, byte[] bTimeStampToken) 
								throws CAdESValidateException, CAdESParameterException,
									   CAdESCallingSequenceException
	{
		// The new token is decoded with BER before it replaces the value at nIndex, and the bytes
		// returned are those of the token it replaced.
		return (setAttrValue(nIndex, bTimeStampToken, new ASN1BERDecoder()));
	}
	
}
