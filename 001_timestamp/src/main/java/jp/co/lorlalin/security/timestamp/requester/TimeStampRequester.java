package jp.co.lorlalin.security.timestamp.requester;

/**
 * <code>TimeStampRequester</code>はTSA＃へのTS取得要求を行うインターフェース<br/>
 * <br/>
 * 
 */

public interface TimeStampRequester {

	/**
	 * ログイン<br/>
	 * 
	 * @throws LoginException
	 * 
	 */
	void login(String strUserId, String strPassword)
			throws LoginException;

	/**
	 * ログアウト<br/>
	 * <br/>
	 * 
	 * @throws LogoutException
	 */
	void logout() throws LogoutException;

	/**
	 * TSレスポンス取得<br/>
	 * 
	 * @throws GetTimeStampException
	 */
	byte[] getTimeStampResponse(byte[] bRequestPdu) throws GetTimeStampException;

	/**
	 * 受領応答送信<br/>
	 * 
	 * @throws SendReceiptException
	 */
	void sendReceipt() throws SendReceiptException;

	/**
	 * プロキシ設定(プロキシ認証なし)<br/>
	 * 
	 * @param strProxyHost
	 *            プロキシサーバ名
	 * 
	 * @param strProxyPort
	 *            プロキシのポート番号
	 */
	void setProxy(String strProxyHost, String strProxyPort);

	/**
	 * プロキシ設定（プロキシ認証あり)<br/>
	 * 
	 * @param strProxyHost
	 *            プロキシサーバ名
	 * 
	 * @param strProxyPort
	 *            プロキシのポート番号
	 * 
	 * @param strUserId
	 *            プロキシ認証用ユーザID
	 * 
	 * @param strUserPass
	 *            プロキシ認証用パスワード
	 * 
	 * @param strUserDomain
	 *            プロキシ認証用ドメイン
	 */
	void setProxy(String strProxyHost, String strProxyPort, String strUserId,
			String strUserPass, String strUserDomain);

	/**
	 * タイムアウトミリ秒を設定する<br/>
	 * タイムアウトミリ秒を設定する<br/>
	 * 
	 * @param nTimeoutMilis
	 *            タイムアウト値（ミリ秒を指定する）<br/>
	 */
	void setTimeoutMilis(int nTimeoutMilis);

	/**
	 * プロバイダー名を取得する<br/>
	 * 
	 * @return プロバイダー名<br/>
	 */
	String getProvider();

	/**
	 * リソースの開放する<br/>
	 * 
	 */
	void destroy();

}
