/*
 * Abstract base for signing settings. It holds the private key, signer certificate, signature
 * algorithm, whether an STS is added, and a signature type that the subclass fixes at
 * construction. The public setters validate before storing; on rejection they log at SEVERE and
 * throw PAdESParameterException, leaving the old value in place. The numeric constants are shared
 * with the subclasses and with PAdESConfigurationUtil, which reads the type and algorithm when
 * building a CMS SignedDataConfiguration.
 */
package jp.co.lorlalin.security.pades.config;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * 署名処理関係のパラメーター設定クラス
 */
public abstract class PAdESSignConfiguration {
	/** 署名アルゴリズム(NONE)  **/
	public static final int SIG_ALGORITHM_NONE			= -1;
	/** 署名アルゴリズム(SHA1/RSA)  **/
	public static final int SIG_ALGORITHM_SHA1WITHRSA	= 17;
	/** 署名アルゴリズム(SHA256/RSA)  **/
	public static final int SIG_ALGORITHM_SHA256WITHRSA	= 18;
	/** 署名アルゴリズム(SHA384/RSA)  **/
	public static final int SIG_ALGORITHM_SHA384WITHRSA	= 19;
	/** 署名アルゴリズム(SHA512/RSA)  **/
	public static final int SIG_ALGORITHM_SHA512WITHRSA	= 20;

	/** ハッシュアルゴリズム(NONE)  **/
	public static final int HASH_ALGORITHM_NONE			= -1;
	/** ハッシュアルゴリズム(SHA-1)  **/
	public static final int HASH_ALGORITHM_SHA1			= 1;
	/** ハッシュアルゴリズム(SHA-256)  **/
	public static final int HASH_ALGORITHM_SHA256		= 2;
	/** ハッシュアルゴリズム(SHA-384)  **/
	public static final int HASH_ALGORITHM_SHA384		= 3;
	/** ハッシュアルゴリズム(SHA-512)  **/
	public static final int HASH_ALGORITHM_SHA512		= 4;

	/** 署名タイプ(NONE)**/
	public static final int SIG_TYPE_NONE = 0;
	/** 署名タイプ(Basic)**/
	public static final int SIG_TYPE_BASIC = 1;
	/** 署名タイプ(Enhanced)**/
	public static final int SIG_TYPE_ENHANCED = 2;
	/** 署名タイプ(XAdES未サポート)**/
	public static final int SIG_TYPE_XADES = 3;

	// エラーメッセージ
	private static final String EX_MSG_001 = "秘密鍵パラメータが不正です。";
	private static final String EX_MSG_002 = "公開鍵証明書パラメータが不正です。";
	private static final String EX_MSG_004 = "署名アルゴリズムパラメータが不正です。";

	/**  秘密鍵 */
	private PrivateKey m_oPrivateKey = null;

	/**  公開鍵証明書 */
	private X509Certificate m_oSignerCertificate = null;

	/**  署名タイプ（BasicかEnhanced） */
	private int m_nSignedDataType = SIG_TYPE_NONE;

	/**  署名アルゴリズム */
	private int m_nSignatureAlgorithm = SIG_ALGORITHM_NONE;

	/**  STSを付与するかどうか */
	private boolean m_fAddingSTS = true;

	/**
	 * コンストラクタ
	 * @param nType 署名条件タイプ
	 */
	protected PAdESSignConfiguration(int nType) {
		// コンストラクタなのでnTypeのチェックはしない（信頼）

		//署名タイプ
		setSignedDataType(nType);

		//その他のデフォルト値（自分自身で規定）を設定
		m_fAddingSTS = true; // STSは付与する
	}

	/**
	 * 秘密鍵の取得
	 * @return 秘密鍵(private key)  秘密鍵
	 */
	public final PrivateKey getPrivateKey() {
		// Stays null until setPrivateKey succeeds, since the constructor does not set it.
		return m_oPrivateKey;
	}

	/**
	 * 公開鍵証明書の取得
	 * @return 公開鍵証明書(certificate)  公開鍵証明書
	 */
	public final X509Certificate getSignerCertificate() {
		// Stays null until setSignerCertificate succeeds; convertToCMSConfig passes whatever is
		// held here.
		return m_oSignerCertificate;
	}

	/**
	 * 署名タイプの取得
	 * @return 署名タイプ int 署名タイプ
	 */
	public final int getSignedDataType() {
		// Fixed for the object's lifetime, because setSignedDataType is private and called only
		// from the constructor; convertToCMSConfig branches on this value.
		return m_nSignedDataType;
	}

	/**
	 * 署名アルゴリズムの取得
	 * @return 署名アルゴリズム
	 */
	public final int getSignatureAlgorithm() {
		// Returns SIG_ALGORITHM_NONE (-1) until setSignatureAlgorithm succeeds, and never again
		// after that, because the setter rejects -1.
		return m_nSignatureAlgorithm;
	}

	/**
	 * STSを付与するかどうかの取得
	 * @return STSを付与するかどうか(true/false)  STSを付与するかどうか
	 */
	public final boolean isAddingSTS() {
		// True unless setAddingSTS(false) was called, since both the field initializer and the
		// constructor set true.
		return m_fAddingSTS;
	}

	/**
	 * 秘密鍵へのsetter
	 * @param oKey 秘密鍵
	 * @throws PAdESParameterException 設定パラメータエラー
	 */
	public final void setPrivateKey(PrivateKey oKey)
		throws PAdESParameterException
	{
		// 事前条件：秘密鍵は設定しないとエラーにする
		if (PAdESUtil.isNull(oKey)) {
			// The exception is logged at SEVERE before it is thrown, and the stored key is left
			// unchanged.
			PAdESParameterException e = new PAdESParameterException(EX_MSG_001);
			Logger oLog = PAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_001, e);
			throw e;
		}

		m_oPrivateKey = oKey;
	}

	/**
	 * 公開鍵証明書へのsetter
	 * @param oCert 公開鍵証明書
	 * @throws PAdESParameterException 設定パラメータエラー
	 */
	public final void setSignerCertificate(X509Certificate oCert)
		throws PAdESParameterException
	{
		// 事前条件：証明書は設定しないとエラーにする
		if (PAdESUtil.isNull(oCert)) {
			// As with the key, a rejected certificate leaves any earlier certificate in place.
			PAdESParameterException e = new PAdESParameterException(EX_MSG_002);
			Logger oLog = PAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_002, e);
			throw e;
		}

		m_oSignerCertificate = oCert;
	}

	/**
	 * 署名タイプへの設定
	 * @param nType 署名タイプ
	 */
	private void setSignedDataType(int nType) {
		// コンストラクタで設定されるのでチェックしない
		m_nSignedDataType = nType;
	}

	/**
	 * 署名アルゴリズムへのsetter
	 * @param nAlgo 署名アルゴリズム
	 * @throws PAdESParameterException PAdESParameterException.
	 */
	public final void setSignatureAlgorithm(int nAlgo)
		throws PAdESParameterException
	{
		// 許可アルゴリズム以外ならエラー、という制御
		if (nAlgo != SIG_ALGORITHM_SHA1WITHRSA &&
			nAlgo != SIG_ALGORITHM_SHA256WITHRSA &&
			nAlgo != SIG_ALGORITHM_SHA384WITHRSA &&
			nAlgo != SIG_ALGORITHM_SHA512WITHRSA) // shaは一旦この4つ(sha-1,256,384,512)だけ想定
		{
			// Any value outside 17 to 20, such as 21 or SIG_ALGORITHM_NONE, is logged and rejected
			// without changing the current algorithm.
			PAdESParameterException e = new PAdESParameterException(EX_MSG_004);
			Logger oLog	= PAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_004, e);
			throw e;
		}

		m_nSignatureAlgorithm = nAlgo;
	}

	/**
	 * STSを付与するかどうかの設定
	 * @param fAddingSTS STSを付与するかどうか状態(true/false)
	 */
	public final void setAddingSTS(boolean fAddingSTS) {
		// デフォルト値はTrueなので、ここでのチェックはなし。
		m_fAddingSTS = fAddingSTS;
	}

	/**
	 * ToString
	 * @return String return パラメータ内容をダンプした文字列
	 */
	@Override
	public String toString() {
		// The certificate is appended through its own toString, and the whole dump is bracketed so
		// subclasses can nest it inside their output.
		StringBuilder buffer = new StringBuilder();
		buffer.append("[PAdESSignConfiguration:");

		// 秘密鍵はメモリに持っているのを表示するわけにはいかないので
		// "*"に置き換えて表す
		buffer.append(" m_oPrivateKey: ********");
		buffer.append(" m_oSignerCertificate: ");
		buffer.append(m_oSignerCertificate);
		buffer.append(" m_nSignedDataType: ");
		buffer.append(m_nSignedDataType);
		buffer.append(" m_nSignatureAlgorithm: ");
		buffer.append(m_nSignatureAlgorithm);
		buffer.append(" m_fAddingSTS: ");
		buffer.append(m_fAddingSTS);

		buffer.append("]");
		return buffer.toString();
	}

}
