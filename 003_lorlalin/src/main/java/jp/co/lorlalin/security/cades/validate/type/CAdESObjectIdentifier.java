/*
 * Wraps an ASN.1 object identifier held as its dotted string, built either by decoding encoded
 * bytes or from a string, and turns it back into BER bytes on demand. Both constructors first
 * reject input that CAdESUtil.isNull flags, throwing CAdESParameterException, and then let
 * ASN1ObjectIdentifier judge the content. Any toolkit failure is logged at WARNING with the raw
 * cause, wrapped in CAdESValidateException with that cause attached, logged again at SEVERE and
 * thrown. The only state is the stored string, set once during construction through setOIDString,
 * so encode always works from that string.
 */
package jp.co.lorlalin.security.cades.validate.type;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
*	このクラスはCAdESオブジェクト識別子ユーティリティクラスです。
*/
public class CAdESObjectIdentifier implements CAdESObject
{
	/**
	*	ASN.1のdecode時の例外発生時のエラー文字列です。
	*/
	private static final String ERRMSG_01 = "ASN.1 ObjectIdentifierのdecodeに失敗しました";

	/**
	*	ASN.1のencode時の例外発生時のエラー文字列です。
	*/
	private static final String ERRMSG_02 = "ASN.1 ObjectIdentifierのencodeに失敗しました";

	/**
	*	不正のエラー文字列です。
	*/
	private static final String ERRMSG_03 = "パラメータが不正です";

    /**
     * Message used when the string constructor's ASN1ObjectIdentifier parse rejects the text with
     * IllegalArgumentException.
     */
    private static final String ERRMSG_04 = "オブジェクト識別子文字列が不正です";

	/**
	*	オブジェクト識別子文字列です。
	*	(ASN.1 ObjectIdentifierのgetOIDStringから取得した値。)
	*/
    private String m_sOID = null;

	/**
	*	このクラスは、CAdESObjectIdentifierインスタンスを生成するコンストラクタです。
	*
	*	@param bEncoded CAdES ObjectIdentifierのDER符号化データです。
	*/
	public CAdESObjectIdentifier( byte[] bEncoded )
		throws CAdESParameterException, CAdESValidateException
	{
		if( CAdESUtil.isNull( bEncoded ) ){
			CAdESParameterException e = new CAdESParameterException( ERRMSG_03 );
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e );
			throw e;
		}

		//ASN.1 ObjectIdentifier decode
		ASN1ObjectIdentifier oOID = null;
		try{
			// Decoding goes through the BER decoder, and only ASN1DecodingException is mapped to
			// CAdESValidateException here.
			oOID = new ASN1ObjectIdentifier( bEncoded, new ASN1BERDecoder() );
		}catch( ASN1DecodingException e ){
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_01, e );
			CAdESValidateException ee = new CAdESValidateException( ERRMSG_01 );
			ee.initCause( e );
			oLog.log(Level.SEVERE, ERRMSG_01, ee );
			throw ee;
		}
		// The stored text is the toolkit's getOIDString rendering of the decoded value, so both
		// constructors leave the same kind of state behind.
		setOIDString( oOID.getOIDString() );
    }



	/**
	* このクラスは、CAdESObjectIdentifierインスタンスを生成するコンストラクタです。
	*
	* @param sOID オブジェクト識別子文字列です。
	*/
	public CAdESObjectIdentifier( String sOID )
		throws CAdESParameterException, CAdESValidateException
	{
		if( CAdESUtil.isNull( sOID ) ){
			CAdESParameterException e = new CAdESParameterException( ERRMSG_03 );
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e );
			throw e;
		}

		//文字列形式のチェック
		try{
			// The object is built only so its constructor can reject malformed text, and is then
			// discarded; the caller's string, not a toolkit rendering, is what gets stored.
			new ASN1ObjectIdentifier( sOID );
		}catch( IllegalArgumentException e ){
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.WARNING, ERRMSG_04, e );
			CAdESValidateException ee = new CAdESValidateException( ERRMSG_04 );
			ee.initCause( e );
			oLog.log(Level.SEVERE, ERRMSG_04, ee );
			throw ee;
		}
		setOIDString( sOID );
    }

	/**
	 *	このメソッドは、オブジェクト識別子文字列をBER符号化するメソッドです。
	 *
	 *	@return オブジェクト識別子のBER符号化データが戻されます。
	 */
	public final byte[] encode()
		throws CAdESValidateException
	{
		// Both exception types share one reporting path below, so the caught one is parked in
		// oCatchedEx and handled once after the try.
		byte[] bEncoded = (byte[])null;
	    Exception oCatchedEx = null;
	    try{
			//ASN.1 BER encode
			bEncoded = new ASN1ObjectIdentifier( getOIDString() ).encode( new ASN1BEREncoder() );
		}catch( IllegalArgumentException e ){
			oCatchedEx = e;
		}catch( ASN1EncodingException oCatchedEx2 ){
			oCatchedEx = oCatchedEx2;
		}
		// Non-null only when one of the two catches ran, in which case bEncoded is still null and
		// is never returned.
		if( oCatchedEx != null ){
			CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, oCatchedEx );
			CAdESValidateException e = new CAdESValidateException( ERRMSG_02 );
			e.initCause( oCatchedEx );
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, e );
			throw e;
		}
        return bEncoded;
    }

	/** 
	 * このメソッドは、オブジェクト識別子文字列を返すメソッドです。。
	 * 
	 * @return オブジェクト識別子文字列が戻されます。
	 */ 
	public final String getOIDString()
	{
		return m_sOID;
	}

	/**
	 * このメソッドは、オブジェクト識別子文字列を設定するメソッドです。。
	 * 
	 * @param sOID オブジェクト識別子文字列を設定します。
	 */
	private void setOIDString( String sOID )
	{
		m_sOID = sOID;
	}
}
