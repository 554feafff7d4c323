/*
 * Holds the raw contents of an ASN.1 OCTET STRING and converts between those contents and their
 * BER encoding. A value arrives either by decoding encoded bytes in the byte[] constructor or
 * through setValue after the no-argument constructor. encode needs one of these first, otherwise
 * it reports a calling-sequence error. Each failure is logged with a LOG_MSG text while the thrown
 * exception carries the matching EX_MSG text. Toolkit exceptions are logged at WARNING, wrapped as
 * the cause of CAdESValidateException and logged again at SEVERE.
 */
package jp.co.lorlalin.security.cades.validate.type;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESObject;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 *	このクラスはCAdESオクテット文字列ユーティリティクラスです。
 */
public class CAdESOctetString implements CAdESObject
{
	/**
	 *	デコード対象データが不正です。
	 */
	private static final String EX_MSG_001 = "デコード対象データが不正です。";

	/**
	 *	エンコード対象データが未設定です。
	 */
	private static final String EX_MSG_002 = "エンコード対象データが未設定です。";

	/**
	 *	エンコード対象データが不正です。
	 */
	private static final String EX_MSG_003 = "エンコード対象データが不正です。";

	/**
	 *	デコードに失敗しました。
	 */
	private static final String EX_MSG_004 = "デコードに失敗しました。";

	/**
	 *	エンコードに失敗しました。
	 */
	private static final String EX_MSG_005 = "エンコードに失敗しました。";

	/**
	 *	パラメータの不正を検出しました。
	 */
	private static final String LOG_MSG_001 = "パラメータの不正を検出しました。";

	/**
	 *	デコード処理でエラーを検出しました。
	 */
	private static final String LOG_MSG_002 = "デコード処理でエラーを検出しました。";

	/**
	 *	デコード処理に失敗しました。
	 */
	private static final String LOG_MSG_003 = "デコード処理に失敗しました。";

	/**
	 *	呼び出し順序の不正を検出しました。
	 */
	private static final String LOG_MSG_004 = "呼び出し順序の不正を検出しました。";

	/**
	 *	エンコード処理でエラーを検出しました。
	 */
	private static final String LOG_MSG_005 = "エンコード処理でエラーを検出しました。";

	/**
	 *	エンコード処理に失敗しました。
	 */
	private static final String LOG_MSG_006 = "エンコード処理に失敗しました。";

	/**
	 *	オクテット文字列です。
	 */
	private byte[] m_bValue = null;

	/**
	 *	このクラスは、CAdESOctetStringインスタンスを生成するコンストラクタです。
	 */
	public CAdESOctetString()
	{
	}

	/**
	 * このクラスは、CAdESOctetStringインスタンスを生成するコンストラクタです。
	 * 
	 * @param bBinary CAdES OctetStringのDER符号化データです。
	 */
      public CAdESOctetString( byte[] bBinary )
		throws CAdESParameterException, CAdESValidateException
	{
		// The logger is fetched once up front because every failure branch below logs through it.
		Logger oMng = CAdESLogManager.getLogger();
              //パラメータチェック
		if( CAdESUtil.isNull( bBinary ) ){
			// The thrown message says the data to decode is invalid, while the log entry uses the
			// generic parameter text LOG_MSG_001.
			CAdESParameterException e = new CAdESParameterException( EX_MSG_001 );
			oMng.log(Level.SEVERE, LOG_MSG_001, e );
			throw e;
		}

              //ASN.1 OctetStringのdecode
		try{
			ASN1OctetString octStr = new ASN1OctetString( bBinary, new ASN1BERDecoder() );
			// Only the decoded contents are kept and the encoded input is not retained, so encode
			// rebuilds the encoding from this value.
			m_bValue = octStr.getValue();
		}catch( ASN1DecodingException e ){
			oMng.log(Level.WARNING, LOG_MSG_002, e );
			CAdESValidateException ee = new CAdESValidateException( EX_MSG_004 );
			ee.initCause( e );
			oMng.log(Level.SEVERE, LOG_MSG_003, ee );
			throw ee;
		}
	}

	/**
	 * このメソッドは、オクテット文字列としてデータをエンコードするメソッドです。
	 * 
	 * @return エンコードされたデータが戻されます。
	 */
      public final byte[] encode()
		throws CAdESValidateException, CAdESCallingSequenceException
	{
		Logger oMng = CAdESLogManager.getLogger();
              //パラメータチェック
		if( CAdESUtil.isNull( m_bValue ) ){
			// A missing value here means neither the byte[] constructor nor setValue has run,
			// which is a call-order mistake rather than bad input, hence
			// CAdESCallingSequenceException instead of CAdESParameterException.
			CAdESCallingSequenceException e = new CAdESCallingSequenceException( EX_MSG_002 );
			oMng.log(Level.SEVERE, LOG_MSG_004, e );
			throw e;
		}

              //ASN.1 OctetStringのEncode
		try{
			// The encoding is rebuilt from the stored value on every call, so it always reflects
			// the latest setValue.
			return new ASN1OctetString( m_bValue ).encode( new ASN1BEREncoder() );
		}catch( ASN1EncodingException e ){
			oMng.log(Level.WARNING, LOG_MSG_005, e );
			CAdESValidateException ee = new CAdESValidateException( EX_MSG_005 );
			ee.initCause( e );
			oMng.log(Level.SEVERE, LOG_MSG_006, ee );
			throw ee;
		}
	}

	/** 
	 * このメソッドは、オクテット文字列としてエンコードする為のデータを取得するメソッドです。
	 * 
	 * @return オクテット文字列としてエンコードする為のデータが戻されます。
	 */ 
	public final byte[] getValue()
	{
		// Goes through CAdESUtil.copyByteArray rather than returning the field, the same helper
		// setValue uses when storing.
		return CAdESUtil.copyByteArray( m_bValue );
	}

	/**
	 * このメソッドは、オクテット文字列としてエンコードする為のデータを設定するメソッドです。
	 * 
	 * @param bValue オクテット文字列としてエンコードする為のデータを設定します。
	 */
	public final void setValue( byte[] bValue )
		throws CAdESParameterException
	{
		Logger oMng = CAdESLogManager.getLogger();
              //パラメータチェック
		if( CAdESUtil.isNull( bValue ) ){
			// Rejected input leaves any previously stored value unchanged, since the field is
			// assigned only after this check.
			CAdESParameterException e = new CAdESParameterException( EX_MSG_003 );
			oMng.log(Level.SEVERE, LOG_MSG_001, e );
			throw e;
		}

		// setValue may be called repeatedly, and each call replaces the value the next encode will
		// use, including one that came from the decoding constructor.
		m_bValue = CAdESUtil.copyByteArray( bValue );
	}
}
