/*
 * Wraps a PFUTimeStampRequester behind the AbstractTSRequester contract and holds at most one
 * logged-in session per instance. login builds the inner requester from the TSA URL and the
 * inherited proxy and timeout settings, then takes the AccessLock. It stores the requester and the
 * login flag only after the inner login succeeds. getTimeStampResponse and sendReceipt use that
 * stored requester, while logout, destroy and finalize clear it and release the lock. login,
 * logout, getTimeStampResponse and sendReceipt rethrow an IOException from the inner requester as
 * this package's checked exception, with the IOException kept as the cause.
 */
package jp.co.lorlalin.security.timestamp.requester;

import java.io.IOException;

import jp.co.lorlalin.security.timestamp.mpfu.AccessLock;
import jp.co.lorlalin.security.timestamp.mpfu.PFUTimeStampRequester;

/**
 * <code>PFUTSRequester</code>はTS配布物で実装されたTS要求クラスをラップするクラスです。.<br/>
 * <br/>
 * 
 */
public class PFUTSRequester extends AbstractTSRequester {

	/* プロバイダー名 */
	private static final String PROVIDER_NAME = "PFU";

	/** ログイン済みか否か */
	private boolean m_fLogin;

	/** TS配布物で実装されたTS要求クラス */
	private PFUTimeStampRequester m_oRequester;

	/** アクセスロック */
	private AccessLock m_oLock;


	/**
	 * instance を生成する。<br/>
	 * 
	 * @param strTSAUrl
	 *        TSAのUrlを指定して下さい。
	 */
	public PFUTSRequester(String strTSAUrl) {
		// The provider name is always "PFU". One lock is created per instance and reused across
		// every login/logout cycle.
		super(PROVIDER_NAME, strTSAUrl);
		m_fLogin = false;
		m_oRequester = null;
		m_oLock = new AccessLock();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * TSパスワード認証のTS要求<br/>
	 * ・ＴＳ要求PDUデータを使用してTS要求を実行して結果を返却します。<br/>
	 * ・TSA＃の事前ログインに失敗（login()を正常に実行していない場合）した場合、例外が発生します。<br/>
	 * ・リクエストデータがnullの場合、例外が発生します。<br/>
	 * ・TS取得処理に失敗した場合、例外が発生します。<br/>
	 * ・結果が正常の場合、レスポンスデータを返却します。<br/>
	 * <br/>
	 */
	public final byte[] getTimeStampResponse(byte[] bRequestPdu) throws GetTimeStampException {
		// The requester may be null here. The login check below throws before it is dereferenced.
		PFUTimeStampRequester oRequester = getRequester();

		// The null check comes first, so a null PDU reports missing request data even when no
		// login has been done.
		if (bRequestPdu == null) {
			String strErrMsg = getExceptionMessage(TSRSymbols.MSG_WO_REQDATA);
			GetTimeStampException oExcpt = new GetTimeStampException(strErrMsg);
			throw oExcpt;
		}

		if (!isLogin()) {
			String strErrMsg = getExceptionMessage(TSRSymbols.MSG_NO_LOGIN);
			GetTimeStampException oExcpt = new GetTimeStampException(strErrMsg);
			throw oExcpt;
		}

		byte[] bTimeStamp = null;

		try {
			bTimeStamp = oRequester.getTimeStamp(bRequestPdu);
		} catch (IOException ex) {
			String strErrMsg = getExceptionMessage(TSRSymbols.MSG_FAIL_GET_TS);
			GetTimeStampException oExcpt = new GetTimeStampException(strErrMsg);
			oExcpt.initCause(ex);
			throw oExcpt;
		}
		return bTimeStamp;
	
	}

	/**
	 * {@inheritDoc}
	 * 
	 * リソースを開放します.<br/>
	 * <br/>
	 * 
	 */
	public final void destroy() {
		// The inner requester is released without a TSA logout call. It is then dropped, so a
		// later login can build a fresh one.
		PFUTimeStampRequester oRequester = getRequester();

		if (oRequester != null) {
			getRequester().destroy();
			setRequester(null);
		}

		// The lock is taken only by a successful login, so releasing it is tied to the login flag.
		if (isLogin()) {
			setLogin(false);
			// ロックを解除
			m_oLock.unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * パスワード認証のログイン<br/>
	 * ・UserID＃／Password＃と、TSAのUrlを使用してTSAにログインします。<br/>
	 * ・TSR#setProxy()で通信にプロキシを使用するよう設定した場合、プロキシ経由で通信します。<br/>
	 * ・事前にTSR#setTimeoutMills()でタイムアウト設定していれば、そのタイムアウト値を使用します。<br/>
	 * ・ログインに失敗した場合、例外が発生します。<br/>
	 * <br/>
	 * 
	 */
	public final void login(String strUserId, String strPassword)
			throws LoginException {

		PFUTimeStampRequester oRequester = null;

		// Null credentials are rejected before any network object is built, and the not-logged-in
		// message is reused for this case.
		if ((strUserId == null) || (strPassword == null)) {
			String strErrMsg = getExceptionMessage(TSRSymbols.MSG_NO_LOGIN);
			LoginException oExcpt = new LoginException(strErrMsg);
			throw oExcpt;
		}

		// A non-null stored requester means a session is already open. A second login is refused
		// rather than replacing that session, which would leave the first lock held.
		if (getRequester() != null) {
			String strErrMsg = getExceptionMessage(TSRSymbols.MSG_MLT_LOGIN);
			LoginException oExcpt = new LoginException(strErrMsg);
			throw oExcpt;
		}

		// 新しい要求オブジェクトを作成
		String strUrl = getTSAUrl();
		oRequester = new PFUTimeStampRequester(strUrl);

		// プロキシ設定
		if (getProxyUrlHost() != null) {
			String strHost = getProxyUrlHost();
			Integer oPort = new Integer(getProxyUrlPort());

			// Proxy credentials are passed only when a proxy user ID is set. Otherwise the proxy
			// is used without authentication.
			if (getProxyUserID() != null) {
				oRequester.setProxy(strHost, oPort.intValue(),
						getProxyUserID(), getProxyUserPassword());
			} else {
				oRequester.setProxy(strHost, oPort.intValue());
			}
		}

		// タイムアウト設定
		oRequester.setTimeoutMillis(getTimeoutMilis());

		// ロック状態に設定
		m_oLock.lock();
		
		// If the inner login fails, the lock is released and nothing is stored. The requester
		// therefore stays null and login may be retried.
		try {
			oRequester.login(strUserId, strPassword);
		} catch (IOException ex) {
			// ログインに失敗したら管理対象外とするのでロックを解除する
			m_oLock.unlock();
			String strErrMsg = getExceptionMessage(TSRSymbols.MSG_FAIL_LOGIN);
			LoginException oExcpt = new LoginException(strErrMsg);
			oExcpt.initCause(ex);
			throw oExcpt;
		}
		// ログインフラグをONに、要求クラスを保存する
		setLogin(true);
		setRequester(oRequester);
	}

	/**
	 * TSA＃からログアウトします。<br/>
	 * ・ログアウト処理に失敗した場合、例外が発生します。<br/>
	 * 
	 */
	public final void logout() throws LogoutException {

		PFUTimeStampRequester oRequester = null;

		// This is a no-op when not logged in.
		if (isLogin()) {
			oRequester = getRequester();
			try {
				oRequester.logout();
			} catch (IOException ex) {
				String strErrMsg = getExceptionMessage(TSRSymbols.MSG_FAIL_LOGOUT);
				LogoutException oExcpt = new LogoutException(strErrMsg);
				oExcpt.initCause(ex);
				throw oExcpt;
			}
			
			// This is reached only if the TSA logout succeeded. On failure the flag, requester and
			// lock stay set, so logout can be called again.
			setLogin(false);
			setRequester(null);
			
			// ロックを解除
			m_oLock.unlock();
		}
	}

	/**
	 * 
	 * 受領応答を送信し、残りライセンス数を出力します。<br/>
	 * 
	 */
	public final void sendReceipt() throws SendReceiptException { 
		PFUTimeStampRequester oRequester = null;
		
		// This is a no-op when not logged in. On success, the remaining license count returned by
		// the TSA is printed to standard output.
		if (isLogin()) {
			oRequester = getRequester();

			int nLicence = 0;
			try {
				nLicence = oRequester.sendReceiptResponse();
			} catch (IOException ex) {
				String strErrMsg = getExceptionMessage(TSRSymbols.MSG_FAIL_SEND_RECEIPT);
				SendReceiptException oExcpt = new SendReceiptException(strErrMsg);
				oExcpt.initCause(ex);
				throw oExcpt;
			}
			System.out.println("残りライセンス数：" + nLicence);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * instance の消滅時に強制的にlogout呼び出しを行います。
	 * 
	 */
	protected final void finalize() throws Throwable {
		// Mirrors logout, but it calls the inner logout directly, so an IOException is not
		// wrapped. The lock field is nulled only if it was still locked.
		if (m_oRequester != null) {
			if (isLogin()) {
				m_oRequester.logout();
				m_fLogin = false;
			}
			m_oRequester = null;
		}
		
		if (m_oLock != null) {
			if (m_oLock.isLock()) {
				// ロック中であれば解除する
				m_oLock.unlock();
				m_oLock = null;
			}
		}
		
		super.finalize();
	}
	
	/**
	 * ログイン済みか否かを取得する。<br/>
	 * 
	 * @return
	 *         ログイン済みの時にtrue。
	 */
	private boolean isLogin() {
		return m_fLogin;
	}

	/**
	 * ログイン済みか否かを設定する。<br/>
	 * 
	 * @param fLogin
	 *        ログイン済みの時にtrue。
	 */
	private void setLogin(boolean fLogin) {
		m_fLogin = fLogin;
	}

	/**
	 * TimeStampRequesterクラスを取得する。<br/>
	 * 
	 * @return
	 *         PFUTimeStampRequesterクラス。
	 */
	private PFUTimeStampRequester getRequester() {
		return m_oRequester;
	}

	/**
	 * TimeStampRequesterクラスを設定する。<br/>
	 * 
	 * @param oRequester
	 *        PFUTimeStampRequesterクラス。
	 */
	private void setRequester(PFUTimeStampRequester oRequester) {
		m_oRequester = oRequester;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String toString() {
		// The result has the form "[PFUTSRequester:<super> m_oRequester: <requester>]", and the
		// requester shows as "null" after logout or destroy.
		StringBuffer buf = new StringBuffer();

		buf.append("[PFUTSRequester:"); //$NON-NLS-L$
		buf.append(super.toString());
		buf.append(" m_oRequester: "); //$NON-NLS-L$
		buf.append(m_oRequester);
		buf.append("]"); //$NON-NLS-L$

		return buf.toString();
	}

}
