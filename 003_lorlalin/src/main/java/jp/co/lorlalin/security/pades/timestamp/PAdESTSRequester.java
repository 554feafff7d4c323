/*
 * Wraps a pluggable timestamp requester behind one PAdES-facing API. init checks the TSA
 * configuration, picks a requester by provider code, applies proxy, timeout and optional SSL
 * version and keystore settings, and stores the credentials. Every public call first runs
 * checkCallingSequence, so the requester built by init is shared state that must exist before any
 * request, login, logout or sendReceipt. Requester failures surface as PAdES exceptions after
 * logging, while login, logout and receipt errors pass through unchanged.
 */
package jp.co.lorlalin.security.pades.timestamp;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESCallingSequenceException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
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
 * PAdESにおけるTimeStampの生成を行うクラス。<br>
 * 実際にTSAにリクエストを送信してレスポンスの取得を行う。
 *
 */
public final class PAdESTSRequester {

	/**
	 * Messages carried by thrown exceptions; the LOG_ constants below are the log text written
	 * beside them.
	 */
	private static final String EX_MSG_001 = "PAdESTSAConfigurationが指定されていません";
	private static final String EX_MSG_002 = "TSAUrlが指定されていません";
	private static final String EX_MSG_003 = "タイムスタンプ取得に失敗しました";
	private static final String EX_MSG_004 = "タイムスタンプリクエスタが設定されていません";
	private static final String EX_MSG_005 = "タイムスタンプリクエストデータが不正です";
	private static final String LOG_MSG_001 = "パラメータが不正です";
	private static final String LOG_MSG_002 = "タイムスタンプレスポンス取得に失敗しました";
	private static final String LOG_MSG_003 = "呼び出し順序が不正です";

	//TSリクエスタ
	private TimeStampRequester m_oTimeStampRequester = null;

	//ユーザID
	private String m_sUserId = null;

	//ユーザパスワード
	private String m_sUserPassword = null;


	/**
	 * コンストラクタ<br>
	 * [引数]
	 * @param oTSAConfig PAdESTSAConfiguration 必須<br>
	 * [エラー]<br>
	 * パラメータ不正 PAdESParameterException<br>
	 */
	public PAdESTSRequester(PAdESTSAConfiguration oTSAConfig)
		throws PAdESParameterException {

		//初期化
		this.init(oTSAConfig);
	}

	/**
	 * コンストラクタ<br>
	 * TSリクエスタの生成は行わない<br>
	 *
	 */
	protected PAdESTSRequester() {
	}



	/**
	 * TSAへリクエストを送信し、TSRespを取得する。
	 * @param bTSRequest リクエストデータ 必須<br>
	 * @return  byte[] TSResp<br>
	 * [エラー]<br>
	 * 呼び出し順序不正 PAdESCallingSequenceException<br>
	 * パラメータ不正 PAdESParameterException<br>
	 * タイムスタンプ取得失敗 PAdESTimeStampException
	 */
	public byte[] getTimeStampResponse(byte[] bTSRequest)
		throws PAdESCallingSequenceException,
			   PAdESTimeStampException,
			   PAdESParameterException {

		// On success this holds the requester's reply exactly as returned.
		byte[] bTSResp = null;

		// The calling-order check runs before the argument check, so an uninitialised instance
		// reports PAdESCallingSequenceException even when the request is also empty.
		try {
			//呼び出し順序チェック
			this.checkCallingSequence();

			//パラメータチェック
			if (bTSRequest == null ||
				bTSRequest.length <= 0) {
				// Thrown inside the try but not caught below, so it reaches the caller as a plain
				// PAdESParameterException, not wrapped.
				PAdESParameterException oPAdESParameterException =
					new PAdESParameterException(EX_MSG_005);
				this.getLogger().log(Level.SEVERE,LOG_MSG_001,oPAdESParameterException);
				throw oPAdESParameterException;
			}

			// The request bytes are handed to the requester as they are; nothing beyond being
			// non-empty is checked here.
			bTSResp = this.getTimeStampRequester().getTimeStampResponse(bTSRequest);

		} catch(GetTimeStampException oGetTimeStampException) {
			// The cause is logged at WARNING and the wrapper at SEVERE, so one failure writes two
			// log records.
			this.getLogger().log(Level.WARNING,LOG_MSG_002,oGetTimeStampException);
			PAdESTimeStampException oPAdESTimeStampException =
				new PAdESTimeStampException(EX_MSG_003,oGetTimeStampException);
			this.getLogger().log(Level.SEVERE,LOG_MSG_002,oPAdESTimeStampException);
			throw oPAdESTimeStampException;
		}

		return bTSResp;
	}

	/**
	 * 認証
	 * @throws PAdESCallingSequenceException 呼び出し順序不正
	 * @throws LoginException ログイン失敗
	 */
	public void login()
			throws PAdESCallingSequenceException, LoginException {
		//呼び出し順序チェック
		this.checkCallingSequence();

		//ログインする
		this.getTimeStampRequester().login(this.getUserId(), this.getUserPassword());
	}

	/**
	 * ログアウト
	 * @throws PAdESCallingSequenceException 呼び出し順序不正
	 * @throws LogoutException
	 */
	public void logout()
			throws PAdESCallingSequenceException, LogoutException {
		//呼び出し順序チェック
		this.checkCallingSequence();

		//ログアウトする
		this.getTimeStampRequester().logout();
	}

	/**
	 * 通知情報送信
	 * @throws PAdESCallingSequenceException 呼び出し順序不正
	 * @throws SendReceiptException
	 */
	public void sendReceipt()
			throws PAdESCallingSequenceException, SendReceiptException {
		//呼び出し順序チェック
		this.checkCallingSequence();

		//通知情報を送信する
		this.getTimeStampRequester().sendReceipt();
	}

	/**
	 * 初期化
	 * @param oTSAConfig PAdESTSAConfiguration 必須<br>
	 */
	protected void init(PAdESTSAConfiguration oTSAConfig)
			throws PAdESParameterException {

		// A null config is rejected before any field is set, so a failed init leaves the requester
		// null and later calls fail the calling-order check.
		if(oTSAConfig == null) {
			PAdESParameterException oPAdESParameterException =
				new PAdESParameterException(PAdESTSRequester.EX_MSG_001);
			this.getLogger().log(Level.SEVERE,PAdESTSRequester.LOG_MSG_001,oPAdESParameterException);
			throw oPAdESParameterException;
		}

		// Only null is checked; otherwise the URL goes as given to whichever requester the
		// provider code selects.
		if (oTSAConfig.getTSAUrl() == null) {
			PAdESParameterException oPAdESParameterException =
				new PAdESParameterException(PAdESTSRequester.EX_MSG_002);
			this.getLogger().log(Level.SEVERE,PAdESTSRequester.LOG_MSG_001,oPAdESParameterException);
			throw oPAdESParameterException;
		}

		//タイムスタンプリクエスタの設定
		this.setupTimeStampRequester(oTSAConfig);

		// 認証情報設定
		this.setupAuthenticationData(oTSAConfig);

	}

	/**
	 * 呼び出し順序を確認する<br>
	 * [エラー]<br>
	 * 呼び出し順序不正<br>PAdESCallingSequenceException<br>
	 * @throws PAdESCallingSequenceException
	 */
	private void checkCallingSequence()
		throws PAdESCallingSequenceException {
		// The requester is set only by init, so null here means the protected constructor was used
		// and init has not yet completed.
		if (this.getTimeStampRequester()== null) {
			PAdESCallingSequenceException oPAdESCallingSequenceException =
				new PAdESCallingSequenceException(EX_MSG_004);
			this.getLogger().log(Level.SEVERE,LOG_MSG_003,oPAdESCallingSequenceException);
			throw oPAdESCallingSequenceException;
		}
	}

	/**
	 * ロガーを取得する
	 * @return Logger
	 */
	private Logger getLogger(){
		return PAdESLogManager.getLogger();
	}

	/**
	 * タイムスタンプリクエスタを取得する
	 * @return タイムスタンプリクエスタ
	 */
	private TimeStampRequester getTimeStampRequester() {
		return this.m_oTimeStampRequester;
	}

	/**
	 * ユーザIDを取得する
	 * @return ユーザID
	 */
	private String getUserId() {
		return this.m_sUserId;
	}
	/**
	 * ユーザーパスワードを取得する
	 * @return ユーザーパスワード
	 */
	private String getUserPassword() {
		return this.m_sUserPassword;
	}

	/**
	 * タイムスタンプリクエスタを設定する
	 */
	private void setTimeStampRequester(TimeStampRequester oTimeStampRequester) {
		this.m_oTimeStampRequester = oTimeStampRequester;
	}


	/**
	 * タイムスタンプ認証情報の設定
	 * @param oTSAConfig タイムスタンプ設定情報
	 */
	private void setupAuthenticationData(PAdESTSAConfiguration oTSAConfig){
		//ユーザID
		this.setUserId(oTSAConfig.getAuthorizationUserId());
		// ユーザパスワード
		this.setUserPassword(oTSAConfig.getAuthorizationUserPassword());
	}

	/**
	 * タイムスタンプリクエスタの設定
	 * @param oTSAConfig タイムスタンプ設定情報
	 */
	private void setupTimeStampRequester(PAdESTSAConfiguration oTSAConfig){
		TimeStampRequester oRequester = null;
		String sTsaUrl = oTSAConfig.getTSAUrl();

		// Provider code picks the requester: 1 and every code other than 2 get the SSL and
		// keystore setup, while 2 gets only proxy and timeout. Example: provider 5 falls to
		// default, so the default requester is built and configured just like provider 1.
		switch(oTSAConfig.getTSAProvider()){
			//JapanNetTSRequesterを使用する場合
			case PAdESTSAConfiguration.PROVIDER_JAPANNET:
				//リクエスタの生成
				oRequester = this.setupGeneralHttpTSRequester
									(new JapanNetTSRequester(sTsaUrl),oTSAConfig);
				break;
			//PFUTSRequesterを使用する場合
			case PAdESTSAConfiguration.PROVIDER_PFU:
				// This branch skips setupGeneralHttpTSRequester, so SSL version and keystore
				// settings in the config have no effect for provider 2.
				oRequester = new PFUTSRequester(sTsaUrl);
				break;
			/* その他はMelcoTSRequesterを使用する */
			default:
				//リクエスタの生成
				oRequester = this.setupGeneralHttpTSRequester
									(new MelcoTSRequester(sTsaUrl),oTSAConfig);
				break;
		}

		//プロキシの設定
		if (oTSAConfig.isUseProxy()){
			// Host and port are read only when isUseProxy is true; otherwise any proxy values in
			// the config are ignored.
			oRequester.setProxy(
					oTSAConfig.getProxyHost(), oTSAConfig.getProxyPort());
		}

		//タイムアウト時間の設定
		oRequester.setTimeoutMilis(oTSAConfig.getTimeOut());

		//作成したTsRequesterを設定
		this.setTimeStampRequester(oRequester);
	}

	/**
	 * ユーザIDを設定する
	 * @param sUserId ユーザID
	 */
	private void setUserId(String sUserId) {
		this.m_sUserId = sUserId;
	}

	/**
	 * ユーザパスワードを設定する
	 * @param sUserPassword ユーザパスワード
	 */
	private void setUserPassword(String sUserPassword) {
		this.m_sUserPassword = sUserPassword;
	}


	/**
	 * GenaralHttpTSRequesterの情報設定
	 * @param oRequester タイムスタンプリクエスタ
	 * @param oTSAConfig タイムスタンプ設定情報
	 */
	private TimeStampRequester setupGeneralHttpTSRequester
				(GeneralHttpTSRequester oRequester,PAdESTSAConfiguration oTSAConfig) {

		// Each setting is applied only when present, so the requester keeps its own default for
		// anything the config leaves null.
		if (oTSAConfig.getSSLVersion() != null) {
			oRequester.setSSLVersion(oTSAConfig.getSSLVersion());
		}

		// Keystore path and password go together: if either is null, neither is set.
		if (oTSAConfig.getKeyStorePath() != null &&
			oTSAConfig.getKeyStorePasswd() != null) {
			oRequester.setStorePath(
					oTSAConfig.getKeyStorePath(),
					oTSAConfig.getKeyStorePasswd());
		}
		// The same instance is returned, so the caller can assign it to its common
		// TimeStampRequester variable.
		return oRequester;
	}
}
