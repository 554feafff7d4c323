/*
 * Wraps a lower-level TimeStampRequester that sends timestamp requests to a timestamp server and
 * returns its responses. The public constructor validates a CAdESTSAConfiguration. It then builds
 * the concrete requester chosen by the provider number, applies SSL, key store, proxy and timeout
 * settings to it, and keeps the configured user ID and password. getTimeStampResponse, login,
 * logout and sendReceipt all run checkCallingSequence first, which rejects any use before a
 * requester exists, and then delegate to that requester. Timestamp failures are logged and
 * rethrown as CAdESTimeStampException, with the requester's exception kept as the cause.
 */
package jp.co.lorlalin.security.cades.timestamp;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.timestamp.requester.GeneralHttpTSRequester;
import jp.co.lorlalin.security.timestamp.requester.GetTimeStampException;
import jp.co.lorlalin.security.timestamp.requester.JapanNetTSRequester;
import jp.co.lorlalin.security.timestamp.requester.LoginException;
import jp.co.lorlalin.security.timestamp.requester.LogoutException;
import jp.co.lorlalin.security.timestamp.requester.MelcoTSRequester;
import jp.co.lorlalin.security.timestamp.requester.PFUTSRequester;
import jp.co.lorlalin.security.timestamp.requester.SendReceiptException;
import jp.co.lorlalin.security.timestamp.requester.TimeStampRequester;

/**
 * タイムスタンプリクエスタクラス。<br>
 * タイムスタンプ取得要求をタイムスタンプ提供サーバに送信し，タイムスタンプレスポンスを受け取ります。<br>
 * <br>
 * <b>インスタンスは，以下の手順に従って生成します。</b><br>
 * <ol>
 * <li>{@link #TSRequester(CAdESTSAConfiguration)}の引数にタイムスタンプ関連の設定 （
 * 提供サーバのURLやタイムアウト，プロキシ関連，プロトコルバージョン等）を含む
 * {@link CAdESTSAConfiguration}を指定して，コンストラクタを
 * 実行します。</li>
 * </ol>
 */
public final class TSRequester {

	// TimeStampRequester
	private TimeStampRequester m_oTimeStampRequester = null;

	// ユーザID
	private String m_sUserId = null;

	// ユーザパスワード
	private String m_sUserPassword = null;

	// Logger
	private Logger m_oLogger = null;

	// ////////////////////////////////////////////////////////////////////
	// const
	// ////////////////////////////////////////////////////////////////////
	/**
	 * 例外のメッセージ
	 */
	private static final String EX_MSG_001 = "CAdESTSAConfigurationが指定されていません";

	/**
	 * 例外のメッセージ
	 */
	private static final String EX_MSG_002 = "TSAUrlが指定されていません";

	/**
	 * 例外のメッセージ
	 */
	private static final String EX_MSG_003 = "タイムスタンプ取得に失敗しました";

	/**
	 * 例外のメッセージ
	 */
	private static final String EX_MSG_004 = "タイムスタンプリクエスタが設定されていません";

	/**
	 * 例外のメッセージ
	 */
	private static final String EX_MSG_005 = "タイムスタンプリクエストデータが不正です";

	/**
	 * ログのメッセージ
	 */
	private static final String LOG_MSG_001 = "パラメータが不正です";

	/**
	 * ログのメッセージ
	 */
	private static final String LOG_MSG_002 = "タイムスタンプレスポンス取得に失敗しました";

	/**
	 * ログのメッセージ
	 */
	private static final String LOG_MSG_003 = "呼び出し順序が不正です";

	/**
	 * TSRequesterクラスを生成します。<br>
	 * 指定された{@link CAdESTSAConfiguration}からデータを参照し 各種設定の初期化を行います。
	 * 
	 * @param oTSAConfig
	 *            タイムスタンプ提供サーバ接続設定
	 * @exception CAdESParameterException
	 *                パラメータ不正
	 */
	public TSRequester(CAdESTSAConfiguration oTSAConfig)
			throws CAdESParameterException {

		// The logger is set before init so that init's parameter checks have a logger to write
		// their failures to; if init ran first, getLogger would still return null there.
		setLogger(CAdESLogManager.getLogger());
		this.init(oTSAConfig);

	}

	/**
	 * TSRequesterクラスを生成します。 このコンストラクタを呼んだ場合は，login, logout, sendReceiptは正常に実行できません。
	 */
	protected TSRequester() {
		// No requester is built here, so every public method fails in checkCallingSequence until
		// init is called with a valid configuration.
		setLogger(CAdESLogManager.getLogger());
	}

	// ////////////////////////////////////////////////////////////////////
	// public
	// ////////////////////////////////////////////////////////////////////

	/**
	 * タイムスタンプ取得要求を，タイムスタンプ提供サーバ（TSA）に送信し， タイムスタンプレスポンスを受取ります。
	 * 
	 * @param bTSRequest
	 *            タイムスタンプ取得要求
	 * @return タイムスタンプレスポンス
	 * @exception CAdESCallingSequenceException
	 *                呼び出し順序不正
	 * @exception CAdESTimeStampException
	 *                タイムスタンプ取得失敗
	 * @exception CAdESParameterException
	 *                パラメータ不正
	 */
	public byte[] getTimeStampResponse(byte[] bTSRequest)
			throws CAdESCallingSequenceException, CAdESTimeStampException,
			CAdESParameterException {

		try {
			// This check runs before the argument check, so a missing requester is reported as a
			// calling sequence error even when bTSRequest is also invalid.
			checkCallingSequence();

			// Null and zero-length requests are rejected here. This CAdESParameterException is not
			// caught by the catch below, so it reaches the caller unchanged.
			if ((bTSRequest == null) || (bTSRequest.length <= 0)) {
				CAdESParameterException e = new CAdESParameterException(
						EX_MSG_005);
				getLogger().log(Level.SEVERE, LOG_MSG_001, e);
				throw e;
			} else {
				return getTimeStampRequester().getTimeStampResponse(bTSRequest);
			}
		} catch (GetTimeStampException e) {
			// The failure is logged twice: once as a warning with the requester's own exception,
			// and once as severe with the wrapping exception, whose cause keeps the original stack
			// trace.
			getLogger().log(Level.WARNING, LOG_MSG_002, e);
			CAdESTimeStampException ee = new CAdESTimeStampException(
					EX_MSG_003);
			ee.initCause(e);
			getLogger().log(Level.SEVERE, LOG_MSG_002, ee);
			throw ee;
		}
	}

	/**
	 * タイムスタンプ取得時に必要な権限，認証のログインを行います。
	 * 
	 * @exception CAdESCallingSequenceException
	 *                呼び出し順序不正
	 * @exception LoginException
	 */
	public void login() throws CAdESCallingSequenceException, LoginException {

		checkCallingSequence();
		// Passes the user ID and password exactly as the configuration returned them in init; init
		// does not check them, so either may be null.
		getTimeStampRequester().login(getUserId(), getUserPassword());
	}

	/**
	 * タイムスタンプ取得時に必要な権限，認証のログアウトを行います。
	 * 
	 * @exception CAdESCallingSequenceException
	 *                呼び出し順序不正
	 * @exception LogoutException
	 */
	public void logout() throws CAdESCallingSequenceException,
			LogoutException {

		checkCallingSequence();
		getTimeStampRequester().logout();
	}

	/**
	 * タイムスタンプ取得時に必要な権限，認証のセッション情報を提供サーバ（TSA）に送信します。 <br>
	 * 
	 * @exception CAdESCallingSequenceException
	 *                呼び出し順序不正
	 * @exception SendReceiptException
	 */
	public void sendReceipt() throws CAdESCallingSequenceException,
			SendReceiptException {

		checkCallingSequence();
		// Like login and logout, this delegates straight to the requester after the sequence check
		// and lets its SendReceiptException pass through unwrapped.
		getTimeStampRequester().sendReceipt();
	}

	// ////////////////////////////////////////////////////////////////////
	// protected
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 指定されたタイムスタンプサーバ識別子やタイムスタンプサーバ接続設定値に応じて オブジェクトを初期化します。
	 * 
	 * @param oTSAConfig
	 *            タイムスタンプ提供サーバ接続設定
	 * @exception CAdESParameterException
	 *                パラメータ不正
	 */
	protected void init(CAdESTSAConfiguration oTSAConfig)
			throws CAdESParameterException {
		// Validation runs before anything is built, so a rejected configuration leaves the
		// requester null and the credentials unset.
		if (oTSAConfig == null) {
			CAdESParameterException e = new CAdESParameterException(
					EX_MSG_001);
			getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}
		// Only a null URL is rejected here; an empty string passes this check and is handed to the
		// requester's constructor as it is.
		if (oTSAConfig.getTSAUrl() == null) {
			CAdESParameterException e = new CAdESParameterException(
					EX_MSG_002);
			getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}

		// タイムスタンプサーバ アクセスクラス生成
		setupTimeStampRequester(oTSAConfig);

		// 認証データセットアップ
		setupAuthenticationData(oTSAConfig);
	}

	// ////////////////////////////////////////////////////////////////////
	// private
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 呼び出し順序のチェックを行います。 チェックに失敗した場合には例外{@link CAdESCallingSequenceException}が投げられます。
	 * 
	 * @exception CAdESCallingSequenceException
	 *                呼び出し順序不正
	 */
	private void checkCallingSequence() throws CAdESCallingSequenceException {

		// The requester field is the only state checked. It becomes non-null only at the end of
		// setupTimeStampRequester, which the public constructor always reaches on success.
		if (getTimeStampRequester() == null) {
			CAdESCallingSequenceException e = new CAdESCallingSequenceException(
					EX_MSG_004);
			getLogger().log(Level.SEVERE, LOG_MSG_003, e);
			throw e;
		}
	}

	/**
	 * Returns m_oLogger.
	 * 
	 * @return Logger
	 */
	private Logger getLogger() {
		return m_oLogger;
	}

	/**
	 * Returns m_oTimeStampRequester.
	 * 
	 * @return TimeStampRequester
	 */
	private TimeStampRequester getTimeStampRequester() {
		return m_oTimeStampRequester;
	}

	/**
	 * Returns m_sUserId.
	 * 
	 * @return String
	 */
	private String getUserId() {
		return m_sUserId;
	}

	/**
	 * Returns m_sUserPassword.
	 * 
	 * @return String
	 */
	private String getUserPassword() {
		return m_sUserPassword;
	}

	/**
	 * Sets m_oLogger.
	 * 
	 * @param oLogger
	 *            the Logger to set
	 */
	private void setLogger(Logger oLogger) {
		m_oLogger = oLogger;
	}

	/**
	 * Sets m_oTimeStampRequester.
	 * 
	 * @param oTimeStampRequester
	 *            the TimeStampRequester to set
	 */
	private void setTimeStampRequester(TimeStampRequester oTimeStampRequester) {
		m_oTimeStampRequester = oTimeStampRequester;
	}

	/**
	 * 認証情報，権限のセットアップを行います。
	 * 
	 * @param oTSAConfig
	 *            CAdESTSAConfiguration
	 */
	private void setupAuthenticationData(CAdESTSAConfiguration oTSAConfig) {

		// The credentials are copied without checks, and within this class they are read only by
		// login.
		setUserId(oTSAConfig.getAuthorizationUserId());
		setUserPassword(oTSAConfig.getAuthorizationUserPassword());
	}

	/**
	 * タイムスタンプ提供サーバ接続に必要なクラスのセットアップを 行います。
	 * 
	 * @param oTSAConfig
	 *            提供サーバ接続設定
	 */
	private void setupTimeStampRequester(CAdESTSAConfiguration oTSAConfig) {

		TimeStampRequester oRequester = null;

		final String sTsaUrl = oTSAConfig.getTSAUrl();
		// The provider number picks the concrete requester. Both PROVIDER_JAPANNET and any unlisted value (for
		// example PROVIDER_NONE or 3) get the SSL and key store setup, while PROVIDER_PFU is built from the URL alone, so
		// its SSL version and key store settings are ignored.
		switch (oTSAConfig.getTSAProvider()) {
		case CAdESTSAConfiguration.PROVIDER_JAPANNET:
			// JapanNet 認証局(TSA)
			oRequester = setupGeneralHttpTSRequester(new JapanNetTSRequester(
					sTsaUrl), oTSAConfig);
			break;
		case CAdESTSAConfiguration.PROVIDER_PFU:
			// PFU 認証局(TSA)
			oRequester = new PFUTSRequester(sTsaUrl);
			break;
		default:
			// Melco認証局(TSA)
			oRequester = setupGeneralHttpTSRequester(
					new MelcoTSRequester(sTsaUrl), oTSAConfig);
			break;
		}

		// Proxy and timeout apply to every provider. The proxy is set only when the configuration
		// enables it; the timeout is always set, with whatever value getTimeOut returns.
		if (oTSAConfig.isUseProxy()) {
			oRequester.setProxy(oTSAConfig.getProxyHost(), oTSAConfig
					.getProxyPort());
		}
		oRequester.setTimeoutMilis(oTSAConfig.getTimeOut());

		// The field is assigned only after all settings have been applied, so the stored requester
		// is never one whose proxy or timeout is still unset.
		setTimeStampRequester(oRequester);
	}

	/**
	 * Sets m_sUserId.
	 * 
	 * @param sUserId
	 *            the String to set
	 */
	private void setUserId(String sUserId) {
		m_sUserId = sUserId;
	}

	/**
	 * Sets m_sUserPassword.
	 * 
	 * @param sUserPassword
	 *            the String to set
	 */
	private void setUserPassword(String sUserPassword) {
		m_sUserPassword = sUserPassword;
	}

	/**
	 * GeneralHttpTSRequester に対して以下を設定します。
	 * 
	 * <li> SSL バージョン
	 * <li> KeyStore ファイル
	 * 
	 * @param oRequester
	 * @param oTSAConfig
	 * @return TimeStampRequester
	 */
	private TimeStampRequester setupGeneralHttpTSRequester(
			GeneralHttpTSRequester oRequester, CAdESTSAConfiguration oTSAConfig) {

		// A null SSL version leaves the requester's SSL version untouched.
		if (oTSAConfig.getSSLVersion() != null) {
			oRequester.setSSLVersion(oTSAConfig.getSSLVersion());
		}
		// The key store is set only when both a path and a password are present; a path without a
		// password is silently ignored.
		if ((oTSAConfig.getKeyStorePath() != null)
				&& (oTSAConfig.getKeyStorePasswd() != null)) {
			oRequester.setStorePath(oTSAConfig.getKeyStorePath(), oTSAConfig
					.getKeyStorePasswd());
		}

		// Returns the same object it was given, so callers can build and configure a requester in
		// one expression.
		return oRequester;
	}

}
