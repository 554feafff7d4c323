/*
 * Holds the settings for talking to a time-stamp authority: login ID and password, policy OID,
 * URL, SSL version, the hash algorithm for the time-stamp token, nonce use, retry count and
 * provider. Each setter checks its argument before it assigns the field, so a rejected value
 * leaves the earlier one in place. The string setters and the retry setter pass the check to
 * checkParamString and checkParamInteger in AbstractConnectionConfiguration. The hash, SSL and
 * provider setters compare against the constants here and log at SEVERE before they throw
 * XAdESParameterException. The provider can be set only from a subclass, and toString hides the
 * credentials.
 */
package jp.co.lorlalin.security.xades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * TSA通信に必要なパラメータを設定します。
 * TSA通信が必要な場合、直接インスタンスを生成せず、サブクラスを使用してください。
 *
 */
public class  XAdESTSAConfiguration extends AbstractConnectionConfiguration
{

// **************************************************************************
// Public Member Variables
// **************************************************************************


	/**
	 * ハッシュ値生成アルゴリズム指定：無し
	 */
	public static final int HASH_ALGORITHM_NONE = 0x00;
	
	/**
	 * ハッシュ値生成アルゴリズム指定：SHA-1
	 */
	public static final int HASH_ALGORITHM_SHA1 = 0x01;
	
	/**
	 * ハッシュ値生成アルゴリズム指定：SHA-256
	 */
	public static final int HASH_ALGORITHM_SHA256 = 0x02;
	
	/**
	 * ハッシュ値生成アルゴリズム指定：SHA-384
	 */
	public static final int HASH_ALGORITHM_SHA384 = 0x03;
	
	/**
	 * ハッシュ値生成アルゴリズム指定：SHA-512
	 */
	public static final int HASH_ALGORITHM_SHA512 = 0x04;
	
	/**
	 * TSAプロバイダ指定：無し
	 */
	public static final int PROVIDER_NONE = 0x00;
	
	/**
	 * TSAプロバイダ指定：JAPANNET
	 */
	public static final int PROVIDER_JAPANNET = 0x01;
	
	/**
	 * TSAプロバイダ指定：PFU
	 */
	public static final int PROVIDER_PFU = 0x02;
	
	/**
	 * デフォルトのTSAアクセスリトライ回数
	 */
	public static final int DEFAULT_RETRY_COUNT = 3;
	
	/**
	 * sslバージョン
	 */
	public static final String SSL_VERSION_SSLV3 = "SSLv3";
	
	/**
	 * sslバージョン
	 */
	public static final String SSL_VERSION_TLSV1 = "TLSv1";

// **************************************************************************
// Protected Member Variables
// **************************************************************************


	/**
	 * TSAプロバイダ指定
	 */
	protected static final int PROVIDER_MELCO = 240;
	
// **************************************************************************
// Private Member Variables
// **************************************************************************
	
	/**
	 * エラーメッセージ
	 */
	private static final String EX_MSG_001 = "ユーザ認証用IDが不正です。";
	
	/**
	 * Messages 002 to 008 each belong to one setter and go to the check helper or the exception.
	 * Message 009 is used only when setSSLVersion gets a string that is neither SSLv3 nor TLSv1.
	 */
	private static final String EX_MSG_002 = "ユーザ認証用パスワードが不正です。";
	
	private static final String EX_MSG_003 = "TS対象データ用ハッシュアルゴリズムが不正です。";
	
	private static final String EX_MSG_004 = "TSAアクセスリトライ回数が不正です。";
	
	private static final String EX_MSG_005 = "SSLバージョンが不正です。";
	
	private static final String EX_MSG_006 = "TSAポリシが不正です。";
	
	private static final String EX_MSG_007 = "TSA-URLが不正です。";
	
	private static final String EX_MSG_008 = "TSAプロバイダが不正です。";
	
	private static final String EX_MSG_009 = "未サポートのバージョンが指定されました。";

	
	
// **************************************************************************
// Private Member Variables
// **************************************************************************
	
	/**
	 * Nonceの使用有無
	 */
	private boolean m_fUseNonce = false;
	
	/**
	 * TS対象データ用ハッシュアルゴリズム
	 */
	private int m_nHashAlgorithm = HASH_ALGORITHM_NONE;
	
	/**
	 * TSAプロバイダ
	 */
	private int m_nProvider = PROVIDER_NONE;
	
	/**
	 * TSAアクセスリトライ回数
	 */
	private int m_nRetryCount = DEFAULT_RETRY_COUNT;
	
	/**
	 * ユーザ認証用ID
	 */
	private String m_sAuthUserId = null;
	
	/**
	 * ユーザ認証用Password
	 */
	private String m_sAuthUserPassword = null;
	
	/**
	 * TSAポリシ(OID)
	 */
	private String m_sPolicy = null;
	
	/**
	 * SSLバージョン
	 */
	private String m_sSSLVersion = null;
	
	/**
	 * TSA-URL
	 */
	private String m_sUrl = null;
	
	
	
// **************************************************************************
// Public Methods
// **************************************************************************
	
	/**
	 * ユーザ認証用IDを返します。
	 * 
	 * @return ユーザ認証用ID
	 */
	public final String getAuthorizationUserId()
	{
		// Null until setAuthorizationUserId succeeds, because the field starts as null.
		return m_sAuthUserId;
	}
	
	/**
	 * ユーザ認証用パスワードを返します。
	 * 
	 * @return ユーザ認証用パスワード
	 */
	public final String getAuthorizationUserPassword()
	{
		return m_sAuthUserPassword;
	}
	
	/**
	 * TS対象データ用ハッシュアルゴリズムを返します。
	 * 
	 * @return TS対象データ用ハッシュアルゴリズム
	 */
	public final int getHashAlgorithmForTSToken()
	{
		// Returns HASH_ALGORITHM_NONE (0) until a setter call succeeds. The setter rejects 0, so
		// once set, the value can't go back to NONE.
		return m_nHashAlgorithm;
	}
	
	/**
	 * TSAアクセスリトライ回数を返します。
	 * 
	 * @return TSAアクセスリトライ回数
	 */
	public final int getRetryCount()
	{
		// Returns DEFAULT_RETRY_COUNT (3) unless setRetryCount has stored another value.
		return m_nRetryCount;
	}
	
	/**
	 * SSLバージョンを返します。
	 * 
	 * @return SSLバージョン
	 */
	public final String getSSLVersion()
	{
		// Returns the string exactly as the caller passed it, so its case may differ from the
		// constants, for example "tlsv1".
		return m_sSSLVersion;
	}
	
	/**
	 * TSAポリシ(OID)を返します。
	 * 
	 * @return TSAポリシ(OID)
	 */
	public final String getTSAPolicy()
	{
		return m_sPolicy;
	}
	
	/**
	 * TSAプロバイダを返します。
	 * 
	 * @return TSAプロバイダ
	 */
	public final int getTSAProvider()
	{
		// Returns PROVIDER_NONE (0) until a subclass sets a provider.
		return m_nProvider;
	}
	
	/**
	 * TSA-URLを返します。
	 * 
	 * @return m_sUrl TSA-URL
	 */
	public final String getTSAUrl()
	{
		return m_sUrl;
	}
	
	/**
	 * TS要求時にNonceを設定するか否かを返します。
	 * 
	 * @return m_fUseNonce TS要求時にNonceを設定するか否か
	 */
	public final boolean isUseNonceInTSRequest()
	{
		// False by default.
		return m_fUseNonce;
	}
	
	/**
	 * ユーザ認証用IDを設定します。
	 * 
	 * @param sName ユーザ認証用ID
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setAuthorizationUserId(String sName)
		throws XAdESParameterException
	{
		// The check runs before the assignment, so if checkParamString throws, the earlier ID
		// stays.
		checkParamString(sName, EX_MSG_001);
		m_sAuthUserId = sName;
	}
	
	/**
	 * ユーザ認証用パスワードを設定します。
	 * 
	 * @param sPasswd ユーザ認証用パスワード
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setAuthorizationUserPassword(String sPasswd)
		throws XAdESParameterException
	{
		// Same order as the ID setter: if the check fails, the stored password is unchanged.
		checkParamString(sPasswd, EX_MSG_002);
		m_sAuthUserPassword = sPasswd;
	}
	
	/**
	 * TS対象データ用ハッシュアルゴリズムを設定します。
	 * 
	 * @param nHashAlgo TS対象データ用ハッシュアルゴリズム
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setHashAlgorithmForTSToken(int nHashAlgo)
		throws XAdESParameterException
	{
		// 値のチェック
		if (	(nHashAlgo == HASH_ALGORITHM_SHA1)		||
				(nHashAlgo == HASH_ALGORITHM_SHA256)	||
				(nHashAlgo == HASH_ALGORITHM_SHA384)	||
				(nHashAlgo == HASH_ALGORITHM_SHA512)		)
		{
			// 何もしない
		}
		else
		{
			// 例外
			XAdESParameterException exResult =
				new XAdESParameterException(EX_MSG_003);
			
			// The exception is logged with its stack trace before it is thrown, so a caller that
			// catches it still leaves a SEVERE entry. For example, 0 (NONE) or 5 comes here, while
			// 0x02 (SHA-256) is accepted.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_003, exResult);
			
			throw exResult;
		}
		
		// 値のセット
		m_nHashAlgorithm = nHashAlgo;
	}
	
	/**
	 * TSAアクセスリトライ回数を設定します。
	 * 
	 * @param nRetryCnt TSAアクセスリトライ回数
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setRetryCount(int nRetryCnt)
		throws XAdESParameterException
	{
		// The range rule for the retry count, including what the -1 argument means, belongs to
		// checkParamInteger.
		checkParamInteger(nRetryCnt, -1, EX_MSG_004);
		m_nRetryCount = nRetryCnt;
	}
	
	/**
	 * SSLバージョンを設定します。
	 *  
	 * @param sSSLVer SSLバージョン
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setSSLVersion(String sSSLVer)
		throws XAdESParameterException
	{
		// The general string check (message 005) runs first. Only then is the value matched
		// against the two supported versions.
		checkParamString(sSSLVer, EX_MSG_005);
		
		// The match ignores case, so "sslv3" and "TLSV1" are both accepted and stored as given.
		if (	(sSSLVer.equalsIgnoreCase(SSL_VERSION_SSLV3)) ||
				(sSSLVer.equalsIgnoreCase(SSL_VERSION_TLSV1))		)
		{
			// 何もしない
		}
		else
		{
			// An unsupported version such as "TLSv1.2" gets message 009, not message 005.
			XAdESParameterException ex =
				new XAdESParameterException(EX_MSG_009);
			
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,
				EX_MSG_009, ex);
			
			throw ex;
		}
		// Reached only after both checks pass.
		m_sSSLVersion = sSSLVer;
	}
	
	/**
	 * TSAポリシ(OID)を設定します。
	 * 
	 * @param sPolicy TSAポリシ(OID)
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setTSAPolicy(String sPolicy)
		throws XAdESParameterException
	{
		checkParamString(sPolicy, EX_MSG_006);
		// The value is stored without any OID syntax check beyond checkParamString.
		m_sPolicy = sPolicy;
	}
	
	/**
	 * TSA-URLを設定します。
	 * 
	 * @param sUrl TSA-URL
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	public final void setTSAUrl(String sUrl)
		throws XAdESParameterException
	{
		checkParamString(sUrl, EX_MSG_007);
		// The URL is stored as a string and is not parsed here.
		m_sUrl = sUrl;
	}

	/**
	 * TS要求時にNonceを設定するか否かをセットします。
	 * 
	 * @param fNonce TS要求時にNonceを設定するか否か
	 */
	public final void setUseNonceInTSRequest(boolean fNonce)
	{
		// No check, since every boolean value is allowed.
		m_fUseNonce = fNonce;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString()
	{
		// Fields are written in a fixed order as "name: value" pairs. The parent's toString goes
		// last, inside the same brackets.
		StringBuilder buffer = new StringBuilder();
		buffer.append("[XAdESTSAConfiguration:");
		
		buffer.append(" m_nProvider: ");
		buffer.append(m_nProvider);
		
		buffer.append(" m_sUrl: ");
		buffer.append(m_sUrl);
		
		buffer.append(" m_sPolicy: ");
		buffer.append(m_sPolicy);
		
		buffer.append(" m_nHashAlgorithm: ");
		buffer.append(m_nHashAlgorithm);
		
		buffer.append(" m_fUseNonce: ");
		buffer.append(m_fUseNonce);
		
		buffer.append(" m_nRetryCount: ");
		buffer.append(m_nRetryCount);
		
		// ユーザ認証関連の情報はセキュリティーの観点からログに残さない為に
		// nullか否かの記述のみします。
		buffer.append(" m_sAuthUserId: ");
		// The ID and password are shown as eight asterisks when set, or "null" when not, so a log
		// shows only whether they are present.
		if (m_sAuthUserId != null)
		{
			buffer.append("********");
		}
		else
		{
			buffer.append("null");
		}
		
		buffer.append(" m_sAuthUserPassword: ");
		if (m_sAuthUserPassword != null)
		{
			buffer.append("********");
		}
		else
		{
			buffer.append("null");
		}
		
		buffer.append(" m_sSSLVersion: ");
		buffer.append(m_sSSLVersion);
		
		buffer.append(" super: ");
		// Includes the settings held by AbstractConnectionConfiguration.
		buffer.append(super.toString());
		
		buffer.append("]");
		return buffer.toString();
	}
	
	/**
	 * TSAプロバイダを設定します。
	 * 
	 * @param nProvider TSAプロバイダ
	 * @exception XAdESParameterException 入力パラメータが不正な場合
	 */
	protected final void setTSAProvider(int nProvider)
		throws XAdESParameterException
	{
		// 値のチェック
		if (	(nProvider == PROVIDER_JAPANNET)	||
				(nProvider == PROVIDER_PFU)				)
		{
			// 何もしない
		}
		else
		{
			// 例外
			XAdESParameterException exResult =
				new XAdESParameterException(EX_MSG_008);
			
			// Only PROVIDER_JAPANNET (1) and PROVIDER_PFU (2) pass. PROVIDER_NONE (0) and
			// PROVIDER_MELCO (240) both arrive here.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, EX_MSG_008, exResult);
			
			throw exResult;
		}
		
		// 値のセット
		setTSAProviderNumber(nProvider);
	}

	/**
	 * TSAプロバイダを設定します。
	 * 
	 * @param nProvider TSAプロバイダ
	 */
	protected final void setTSAProviderNumber(int nProvider)
	{
		// Stores any int with no check, so a subclass can set a value such as PROVIDER_MELCO that
		// setTSAProvider rejects.
		m_nProvider = nProvider;
	}
	
}
