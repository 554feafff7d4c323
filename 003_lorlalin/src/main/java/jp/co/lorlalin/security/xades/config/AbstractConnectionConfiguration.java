/*
 * Abstract base for connection settings: proxy use, host and port, a timeout in milliseconds, and
 * keystore path and password. Every setter that takes a value runs it through the shared checks
 * before storing it. checkParamString checks for null and then for length, checkIntegerString adds
 * parsing, and both end in checkParamInteger, which rejects any value at or below a threshold. A
 * rejected value is logged at SEVERE and thrown as XAdESParameterException, and the field keeps
 * its previous value.
 */
package jp.co.lorlalin.security.xades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * 接続情報に対するコンフィグレーションを定義する抽象クラス。
 * 
 */
abstract class AbstractConnectionConfiguration {
	// default timeout(Millisecond).
	public static final int DEFAULT_TIMEOUT_MILLIS = 30000;

	// mask shown instead of the keystore password
	protected static final String MSG_SECRET = "********";

	// module exception message constants
	private static final String EX_MSG_001 = "ProxyHost\u304c\u4e0d\u6b63\u3067\u3059\u3002";
	/**
	 * Each EX_MSG constant is used as both the exception message and the log text for its setter.
	 */
	private static final String EX_MSG_002 = "ProxyPort\u304c\u4e0d\u6b63\u3067\u3059\u3002";
	private static final String EX_MSG_003 = "\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u30df\u30ea\u79d2\u304c\u4e0d\u6b63\u3067\u3059\u3002";
	private static final String EX_MSG_004 = "KeyStorePassword\u304c\u4e0d\u6b63\u3067\u3059\u3002";
	private static final String EX_MSG_005 = "KeyStorePath\u304c\u4e0d\u6b63\u3067\u3059\u3002";

	// proxy server is used or not
	private boolean m_fUseProxy = false;
	// the timeout(Millisecond)
	private int m_nTimeOut = DEFAULT_TIMEOUT_MILLIS;
	// keystoreのパスワード。
	private String m_sKeyStorePasswd = null;
	/**
	 * Set only through setSSLKeyStore, always together with the password.
	 */
	private String m_sKeyStorePath = null;
	// proxy Host name
	private String m_sProxyHost = null;
	// proxy Port number
	private String m_sProxyPort = null;

	/**
	 *
	 * @return 取得したSSL接続用KeyStoreのパスワード。設定されていない場合null。
	 */
	public String getKeyStorePasswd() {
		// Returns the stored password as is; only toString masks it.
		return m_sKeyStorePasswd;
	}

	/**
	 *
	 * @return 取得したSSL接続用KeyStoreのパス。設定されていない場合null。
	 */
	public String getKeyStorePath() {
		return m_sKeyStorePath;
	}

	/**
	 * プロキシサーバのホスト名を取得する。
	 *
	 * @return 取得したプロキシサーバのホスト名。設定されていない場合null。
	 * <br>プロキシを利用しない場合は設定必要はない。
	 */
	public final String getProxyHost() {
		return m_sProxyHost;
	}

	/**
	 * プロキシサーバの接続ポート番号を取得する。
	 *
	 * @return 取得したプロキシサーバの接続ポート番号。設定されていない場合null。
	 * <br>プロキシを利用しない場合は設定必要はない。
	 */
	public final String getProxyPort() {
		// The port is stored as the original string once it has parsed as a positive integer, so
		// "080" is kept as "080", not "80".
		return m_sProxyPort;
	}

	/**
	 * タイムアウト時間を取得する。
	 *
	 * @return 取得したタイムアウト時間。タイムアウトを設定していない場合には30000（30秒）。
	 */
	public final int getTimeOut() {
		// Stays at DEFAULT_TIMEOUT_MILLIS (30000) until setTimeOut succeeds.
		return m_nTimeOut;
	}

	/**
	 * プロキシ利用の有無を取得する。
	 *
	 * @return プロキシを利用する場合はtrue、利用しない場合はfalse。
	 */
	public final boolean isUseProxy() {
		// This flag is independent of host and port; setting them does not switch proxy use on.
		return m_fUseProxy;
	}

	/**
	 * プロキシサーバのホスト名を設定する。
	 *
	 * @param sHost 設定するプロキシサーバのホスト名。
	 * @throws XAdESParameterException
	 *  ・パラメータがnullの場合。<br>
	 *  ・空文字の場合。<br>
	 */
	public final void setProxyHost(String sHost)
		throws XAdESParameterException {
		// Only null and empty are rejected, so a host of " " is accepted.
		checkParamString(sHost, EX_MSG_001);
		m_sProxyHost = sHost;
	}

	/**
	 * プロキシサーバの接続ポート番号を設定する。
	 *
	 * @param sPort 設定するプロキシサーバのポート番号。
	 * @throws XAdESParameterException
	 *  ・パラメータがnullの場合。<br>
	 *  ・空文字の場合。<br>
	 *  ・数値に変換不能な文字列の場合。<br>
	 *  ・0以下の値の場合。<br>
	 */
	public final void setProxyPort(String sPort)
		throws XAdESParameterException {
		// The threshold 0 requires a value of at least 1: "8080" passes, "0" and "-1" fail, "abc"
		// fails parsing, and no upper bound is applied.
		checkIntegerString(sPort, 0, EX_MSG_002);
		m_sProxyPort = sPort;
	}

	/**
	 * SSL接続時のKeyStore情報を設定する。
	 * 
	 * @param sKeyStorePath 設定するKeyStoreへのパス。
	 * @param sKeyStorePasswd 設定するKeyStoreのパスワード。
	 * @throws XAdESParameterException
	 *  ・パラメータがnull、あるいは空文字の場合。<br>
	 */
	public void setSSLKeyStore(String sKeyStorePath, String sKeyStorePasswd)
		throws XAdESParameterException {
		// The path is stored before the password is checked, so a bad password leaves the new path
		// in place with the old password.
		setKeyStorePath(sKeyStorePath);
		setKeyStorePasswd(sKeyStorePasswd);
	}

	/**
	 * タイムアウト時間を設定する。
	 *
	 * @param nTimeOut 設定するタイムアウト時間。
	 * @throws XAdESParameterException
	 *  ・負の値が指定された場合。<br>
	 */
	public final void setTimeOut(int nTimeOut)
		throws XAdESParameterException {
		// The threshold -1 allows 0 and any positive value; -1 and below are rejected.
		checkParamInteger(nTimeOut, -1, EX_MSG_003);
		m_nTimeOut = nTimeOut;
	}

	/**
	 * プロキシ利用の有無を設定する。
	 *
	 * @param fProxy プロキシ利用の有無。trueの場合プロキシ利用。falseの場合プロキシ利用なし。
	 */
	public final void setUseProxy(boolean fProxy) {
		m_fUseProxy = fProxy;
	}

	/**
	 * 設定内容を文字列で返す。KeyStoreのパスワードはマスクする。
	 * @return information string
	 */
	@Override
	public String toString() {
		// Produces, for example, "[AbstractConnectionConfiguration: TimeOut: 30000 UseProxy: false
		// ProxyHost: null ProxyPort: null KeyStorePath: null KeyStorePasswd: null]".
		StringBuilder	buffer = new StringBuilder();
		buffer.append( "[AbstractConnectionConfiguration:" );
		buffer.append(" TimeOut: ");
		buffer.append(m_nTimeOut);
		buffer.append(" UseProxy: ");
		buffer.append(m_fUseProxy);
		buffer.append(" ProxyHost: ");
		buffer.append(m_sProxyHost);
		buffer.append(" ProxyPort: ");
		buffer.append(m_sProxyPort);
		buffer.append(" KeyStorePath: ");
		buffer.append(m_sKeyStorePath);
		buffer.append(" KeyStorePasswd: ");
		// Any non-null password, whatever its length, prints as the fixed mask; an unset one
		// prints as null, so the two cases stay distinguishable.
		if(m_sKeyStorePasswd != null){
			//masking keystore password
			buffer.append(MSG_SECRET);
		}
		else{
			buffer.append("null");
		}
		buffer.append("]");

		return buffer.toString();
	
	}

	/**
	 *
	 * @param nValue チェックする値。
	 * @param nComp 比較値。
	 * @param sErrMsg 例外が発生した場合に設定する例外メッセージ。
	 * @throws XAdESParameterException
	 * ・与えられたnValueがnComp以下の場合。<br>
	 */
	protected void checkParamInteger(int nValue, int nComp, String sErrMsg)
			throws XAdESParameterException {

		// The comparison is inclusive, so nValue must be strictly greater than nComp; for example,
		// nComp 0 rejects 0.
		if (nValue <= nComp) {
			XAdESParameterException e = new XAdESParameterException(sErrMsg);

			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, sErrMsg, e);
			throw e;
		}
	}

	/**
	 *
	 * @param sParam チェックする値。
	 * @param nComp 比較値。
	 * @param sErrMsg 例外が発生した場合に設定する例外メッセージ。
	 * @throws XAdESParameterException
	 * ・与えられたsParamがnull、空文字、あるいは数値に変換出来ない文字列の場合。<br>
	 * ・与えられたsParamが変換後nComp以下の場合。<br>
	 */
	protected void checkIntegerString(String sParam, int nComp, String sErrMsg)
			throws XAdESParameterException {

		// Null and empty strings are rejected before parsing, so parseInt never sees them.
		checkParamString(sParam, sErrMsg);
		try {

			// A range failure thrown by checkParamInteger is not a NumberFormatException, so it
			// passes through the catch unchanged.
			checkParamInteger(Integer.parseInt(sParam), nComp, sErrMsg);

		} catch (NumberFormatException e) {
			// The parse error is logged at WARNING, then the wrapper carrying it as cause is
			// logged at SEVERE.
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.WARNING, sErrMsg, e);
			XAdESParameterException ex = new XAdESParameterException(sErrMsg);
			ex.initCause(e);
			oLog.log(Level.SEVERE, sErrMsg, ex);
			throw ex;
		}
	}

	/**
	 *
	 * @param sParam チェックする文字列。
	 * @param sErrMsg 例外が発生した場合に設定する例外メッセージ。
	 * @throws XAdESParameterException
	 * ・与えられたsParamがnull、あるいは空文字の場合。<br>
	 */
	protected void checkParamString(String sParam, String sErrMsg)
			throws XAdESParameterException {

		// The null check must come first; otherwise sParam.length() would throw
		// NullPointerException on null.
		checkParamObject(sParam, sErrMsg);
		checkParamLength(sParam.length(), sErrMsg);

	}

	/**
	 *
	 * @param nLength チェックする文字数。
	 * @param sErrMsg 例外が発生した場合に設定する例外メッセージ。
	 * @throws XAdESParameterException
	 * ・与えられたnLengthが0以下の場合。<br>
	 */
	private void checkParamLength(int nLength, String sErrMsg)
			throws XAdESParameterException {

		// The threshold 0 means at least one character is required.
		checkParamInteger(nLength, 0, sErrMsg);
	}

	/**
	 *
	 * @param oObject チェックするオブジェクト。
	 * @param sErrMsg 例外が発生した場合に設定する例外メッセージ。
	 * @throws XAdESParameterException
	 * ・与えられたoObjectがnullの場合。<br>
	 */
	private void checkParamObject(Object oObject, String sErrMsg)
			throws XAdESParameterException {

		if (oObject == null) {
			XAdESParameterException e = new XAdESParameterException(sErrMsg);

			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, sErrMsg, e);
			throw e;
		}
	}

	/**
	 *
	 * @param sKeyStorePasswd 設定する値。
	 * @throws XAdESParameterException
	 * ・パラメータがnull、あるいは空文字の場合。<br>
	 */
	private void setKeyStorePasswd(String sKeyStorePasswd) throws XAdESParameterException {
		checkParamString(sKeyStorePasswd, EX_MSG_004);
		m_sKeyStorePasswd = sKeyStorePasswd;
	}

	private void setKeyStorePath(String sKeyStorePath) throws XAdESParameterException {
		// The path needs the same null and empty checks as the password, but with its own message.
		checkParamString(sKeyStorePath, EX_MSG_005);
		m_sKeyStorePath = sKeyStorePath;
	}
}
