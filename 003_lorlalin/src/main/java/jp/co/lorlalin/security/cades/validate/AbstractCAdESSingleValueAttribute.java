/*
 * Base for signature attributes whose value is taken as a single element. Each subclass supplies
 * newValueInstance to turn encoded bytes into a typed value E, and getValue feeds it the first
 * stored attribute value. Both constructors only pass their argument on to CAdESAttribute, which
 * holds the value list that getValue reads.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * 
 * 属性値が単数の署名属性型を定義する抽象クラスです。
 *
 * 
 * @param <E>	CAdESObject の具象クラス
 */
public abstract class AbstractCAdESSingleValueAttribute<E> extends CAdESAttribute implements CAdESObject
{
	/** "AttrValueのencodeに失敗しました" */
	private final static String ERRMSG_01 = "AttrValueのencodeに失敗しました";
	
	
	/**
	 * 
	 * 新規に値（オブジェクト）を生成して返します。
	 * 
	 * 
	 * @param bValue	値情報
	 * 
	 * @return	生成された値
	 * 
	 * @exception	CAdESValidateException
	 * 				パラメータエラー
	 * @exception	CAdESParameterException
	 * 				値が不正なデータの場合
	 */
	protected abstract E newValueInstance(byte[] bValue) 
								throws CAdESValidateException, CAdESParameterException;
	
	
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
	public AbstractCAdESSingleValueAttribute(byte[] bEncoded)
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
	public AbstractCAdESSingleValueAttribute(String sAttrTypeOIDString) 
								throws CAdESParameterException, CAdESValidateException
	{
		super(sAttrTypeOIDString);
		return;
	}
	
	
	/**
	 * 
	 * 属性値を返します。
	 * 
	 * 
	 * @return	属性値
	 * 
	 * @exception	CAdESValidateException
	 * 				値が不正なデータの場合
	 * @exception	CAdESParameterException
	 * 				値が不正なデータの場合
	 */
	public final E getValue()
								throws CAdESValidateException, CAdESParameterException
	{
		// Stays null when the attribute holds no value list or an empty one, so callers get null
		// rather than an exception in that case.
		E eValue = null;
		
		/*
		 * 属性値を取得
		 */
		
		if (getAttrValues() != null && getAttrValues().size() >= 1)
		{
			// Only index 0 is read and any further values are ignored: a list of three values
			// yields the value built from the first.
			ASN1Object	oAttrValue = getAttrValues().elementAt(0);
			try
			{
				// The stored ASN.1 object is re-encoded with BER and the bytes are handed to the
				// subclass factory; exceptions thrown by newValueInstance propagate unchanged.
				eValue = newValueInstance(oAttrValue.encode(new ASN1BEREncoder()));
			}
			catch (ASN1EncodingException e)
			{
				// An encoding failure is logged twice, first at WARNING with the original cause
				// and then at SEVERE with the wrapping CAdESValidateException that is thrown.
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.WARNING, ERRMSG_01, e);
				CAdESValidateException	ee = new CAdESValidateException(ERRMSG_01);
				ee.initCause(e);
				oLog.log(Level.SEVERE, ERRMSG_01, ee);
				throw ee;
			}
		}
		
		return (eValue);
	}
}
