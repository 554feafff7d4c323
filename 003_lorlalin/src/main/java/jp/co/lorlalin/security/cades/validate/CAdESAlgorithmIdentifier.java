/*
 * Holds an algorithm identifier as an object identifier plus optional parameters. It is built by
 * decoding either an ASN.1 object or encoded bytes through X509AlgorithmIdentifier with a BER
 * decoder. Both constructors reject null input with CAdESParameterException, turn decoding
 * failures into CAdESValidateException, and then share setup, which copies the algorithm and
 * parameters into the two fields. encode rebuilds the SEQUENCE from those fields, while
 * getAlgorithmOIDString, getParameters and hasParameters only read them. No method changes the
 * fields after construction.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * 
 * アルゴリズム識別子を表すクラスです。
 *
 */
public class CAdESAlgorithmIdentifier implements CAdESObject
{
	/** "エンコード対象オブジェクトが不正です。" */
	private static final String	EX_MSG_001 = "エンコード対象オブジェクトが不正です。";
	/** "デコードに失敗しました。" */
	private static final String	EX_MSG_002 = "デコードに失敗しました。";
	/** "エンコード対象データが不正です。" */
	private static final String	EX_MSG_003 = "エンコード対象データが不正です。";
	/** "アルゴリズムIDが設定されていません。" */
	private static final String	EX_MSG_004 = "アルゴリズムIDが設定されていません。";
	/** "AlgorithmIdentifierのエンコードに失敗しました。" */
	private static final String	EX_MSG_005 = "AlgorithmIdentifierのエンコードに失敗しました。";
	/** "parametersは設定されていません。" */
	private static final String	EX_MSG_006 = "parametersは設定されていません。";
	/** "parametersのエンコードに失敗しました。" */
	private static final String	EX_MSG_007 = "parametersのエンコードに失敗しました。";
	/** "パラメータの不正を検出しました。" */
	private static final String	LOG_MSG_001 = "パラメータの不正を検出しました。";
	/** "デコード処理でエラーを検出しました。" */
	private static final String	LOG_MSG_002 = "デコード処理でエラーを検出しました。";
	/** "デコード処理に失敗しました。" */
	private static final String	LOG_MSG_003 = "デコード処理に失敗しました。";
	/** "呼び出し順序の不正を検出しました。" */
	private static final String	LOG_MSG_004 = "呼び出し順序の不正を検出しました。";
	/** "エンコード処理でエラーを検出しました。" */
	private static final String	LOG_MSG_005 = "エンコード処理でエラーを検出しました。";
	/** "エンコード処理に失敗しました。" */
	private static final String	LOG_MSG_007 = "エンコード処理に失敗しました。";
	
	/** メンバ：アルゴリズムID */
	private	ASN1ObjectIdentifier	m_oAlgorithmID = null;
	/** メンバ：パラメータ */
	private ASN1Any					m_oParameters = null;
	
	
	/**
	 * 
	 * 初期化を伴うコンストラクタです。
	 * 
	 * 
	 * @param oAsn1Object	エンコード済みASN.1Object
	 * 
	 * @exception	CAdESValidateException
	 * 				oAlgorithmIdentifierが不正なデータの場合
	 * @exception	CAdESParameterException
	 * 				設定データに不正が有る場合
	 */
	public CAdESAlgorithmIdentifier(ASN1Object oAsn1Object)
									throws CAdESValidateException, CAdESParameterException
	{
		Logger	oLog = CAdESLogManager.getLogger();
		
		/*
		 * エンコード対象データチェック
		 */
		
		if (CAdESUtil.isNull(oAsn1Object))
		{
			// Null input is treated as a caller error, so it is reported as a parameter exception
			// before any decoding is attempted.
			CAdESParameterException	e = 
							new CAdESParameterException(EX_MSG_001);
			oLog.log(Level.SEVERE, LOG_MSG_001, e);
			throw (e);
		}
		
		/*
		 * 内部データをセットアップ
		 */
		try
		{
			// Decoding is delegated to X509AlgorithmIdentifier, and setup runs only if it
			// succeeds; on failure the constructor throws, so no half-initialised instance is ever
			// returned.
			X509AlgorithmIdentifier	oAlgoId = new X509AlgorithmIdentifier(oAsn1Object, 
																		  new ASN1BERDecoder());
			setup(oAlgoId);
		}
		catch (ASN1DecodingException e)
		{
			// A decoding failure is logged at WARNING with its cause, then wrapped in
			// CAdESValidateException, logged at SEVERE and thrown, so malformed input counts as
			// invalid data rather than a parameter error.
			oLog.log(Level.WARNING, LOG_MSG_002, e);
			CAdESValidateException	ee = new CAdESValidateException(EX_MSG_002);
			ee.initCause(e);
			oLog.log(Level.SEVERE, LOG_MSG_003, ee);
			throw (ee);
		}
		return;
	}
	
	
	/**
	 * 
	 * 初期化を伴うコンストラクタです。
	 * 
	 * 
	 * @param bBinary	エンコード済みデータ
	 * 
	 * @exception	CAdESValidateException
	 * 				bBinaryが不正なデータの場合
	 * @exception	CAdESParameterException
	 * 				設定データに不正が有る場合
	 */
	public CAdESAlgorithmIdentifier(byte[] bBinary)
									throws CAdESValidateException, CAdESParameterException
	{
		Logger	oLog = CAdESLogManager.getLogger();
		
		/*
		 * エンコード対象データチェック
		 */
		
		if (CAdESUtil.isNull(bBinary))
		{
			// Same null check as the object constructor, differing only in the message, which
			// refers to input data rather than an input object.
			CAdESParameterException	e = 
							new CAdESParameterException(EX_MSG_003);
			oLog.log(Level.SEVERE, LOG_MSG_001, e);
			throw (e);
		}
	
		/*
		 * 内部データをセットアップ
		 */
		
		try
		{
			/*
			 * 内部データをセットアップ
			 */
			
			X509AlgorithmIdentifier	oAlgoId = new X509AlgorithmIdentifier(bBinary, 
																		  new ASN1BERDecoder());
			// Both constructors decode through the same class and decoder and end in the same
			// setup, so they accept the same structure and produce the same field state.
			setup(oAlgoId);
		}
		catch (ASN1DecodingException e)
		{
			oLog.log(Level.WARNING, LOG_MSG_002, e);
			CAdESValidateException	ee = new CAdESValidateException(EX_MSG_002);
			ee.initCause(e);
			oLog.log(Level.SEVERE, LOG_MSG_003, ee);
			throw (ee);
		}
		return;
	}
	
	
	/**
	 * 
	 * BER形式でエンコードします。
	 * 
	 * 
	 * @return	エンコード済みデータ
	 * 
	 * @exception	CAdESValidateException
	 * 				パラメータエラー
	 * @exception	CAdESCallingSequenceException
	 * 				初期化が済んでいない場合
	 */
	public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException
	{
		Logger	oLog = CAdESLogManager.getLogger();
		
		/*
		 * アルゴリズムIDが設定されていない場合は例外
		 */
		
		if (CAdESUtil.isNull(m_oAlgorithmID))
		{
			// encode requires an algorithm ID and throws a calling-sequence exception without one,
			// instead of building a SEQUENCE that lacks its first element.
			CAdESCallingSequenceException	e = 
						new CAdESCallingSequenceException(EX_MSG_004);
			oLog.log(Level.SEVERE, LOG_MSG_004, e);
			throw (e);
		}
		try
		{
			/*
			 * エンコード
			 */
			
			ASN1Sequence	oSeq = new ASN1Sequence();
			// Element order is fixed: the OID comes first, then the parameters only when present.
			// An identifier decoded without parameters therefore re-encodes as a one-element
			// SEQUENCE, with no empty element added.
			oSeq.addElement(m_oAlgorithmID);
			if (m_oParameters != null)
			{
				oSeq.addElement(m_oParameters);
			}
			// Encoding uses BER, which matches the BER decoder the constructors use.
			return (oSeq.encode(new ASN1BEREncoder()));
		}
		catch (ASN1EncodingException e)
		{
			// Encoding failures follow the same pattern of logging at WARNING and then SEVERE, and
			// surface as CAdESValidateException.
			oLog.log(Level.WARNING, LOG_MSG_005, e);
			CAdESValidateException	ee = new CAdESValidateException(EX_MSG_005);
			ee.initCause(e);
			oLog.log(Level.SEVERE, LOG_MSG_007, ee);
			throw (ee);
		}
	}
	
	
	/**
	 * 
	 * アルゴリズムID（文字列）を取得します。
	 * 
	 * 
	 * @return	アルゴリズムID（文字列）
	 */
	public final String getAlgorithmOIDString()
	{
		String	sAlgorithmID = null;
		
		// Returns null when no algorithm ID is set, unlike encode, which treats that case as a
		// calling-sequence error.
		if (!CAdESUtil.isNull(m_oAlgorithmID))
			sAlgorithmID = m_oAlgorithmID.getOIDString();
		
		return (sAlgorithmID);
	}
	
	
	/**
	 * 
	 * parametersをエンコードして取得します。
	 * 
	 * 
	 * @return	エンコードデータ
	 * 
	 * @exception	CAdESValidateException
	 * 				パラメータエラー
	 * @exception	CAdESCallingSequenceException
	 * 				初期化が済んでいない場合
	 */
	public final byte[] getParameters() throws CAdESValidateException, CAdESCallingSequenceException
	{
		Logger	oLog = CAdESLogManager.getLogger();
		
		/*
		 * パラメータが設定されていない場合は例外
		 */
		
		if (!hasParameters())
		{
			// Absent parameters are an error here, so callers should test hasParameters first if
			// they want to avoid this exception.
			CAdESCallingSequenceException	e =
						new CAdESCallingSequenceException(EX_MSG_006);
			oLog.log(Level.SEVERE, LOG_MSG_004, e);
			throw (e);
		}
		try
		{
			// Only the parameters element is encoded, without the surrounding SEQUENCE or the OID.
			return (m_oParameters.encode(new ASN1BEREncoder()));
		}
		catch (ASN1EncodingException e)
		{
			oLog.log(Level.WARNING, LOG_MSG_005, e);
			CAdESValidateException	ee = new CAdESValidateException(EX_MSG_007);
			ee.initCause(e);
			oLog.log(Level.SEVERE, LOG_MSG_007, ee);
			throw (ee);
		}
	}
	
	
	/**
	 * 
	 * パラメータの有無を返します。
	 * 
	 * 
	 * @return	true（有り）/ false（無し）
	 */
	public final boolean hasParameters()
	{
		// Presence means only that m_oParameters, as copied by setup, is non-null; encode and
		// getParameters depend on this same test.
		if (m_oParameters != null)
			return (true);
		return (false);
	}
	
	
	/*
	 * メンバのセットアップ
	 */
	private void setup(X509AlgorithmIdentifier oAlgoId)
	{
		// setup overwrites both fields together, so the OID and the parameters always come from
		// the same decoded identifier.
		m_oAlgorithmID = oAlgoId.getAlgorithm();
		m_oParameters = oAlgoId.getParameters();
		return;
	}
	
}
