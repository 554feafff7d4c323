package jp.co.lorlalin.security.timestamp.requester;

/**
 * TSR関連クラスのシンボル定義クラス<br/>
 * TSR関連クラスのシンボル定義クラスです。<br/>
 * 
 */

final class TSRSymbols {

	// TSRクラスのメッセージ
	/** ログインに失敗 */
	static final String MSG_FAIL_LOGIN = "TSAへのログインに失敗しました"; //$NON-NLS-L$

	/** ログイン済です */
	static final String MSG_MLT_LOGIN = "TSAへのログイン実施済です"; //$NON-NLS-L$

	/** ログアウトに失敗 */
	static final String MSG_FAIL_LOGOUT = "TSAからのログアウトに失敗しました"; //$NON-NLS-L$

	/** ログインしていない */
	static final String MSG_NO_LOGIN = "TSAへのログインが未実施です"; //$NON-NLS-L$

	/** リクエストデータが未設定 */
	static final String MSG_WO_REQDATA = "リクエストデータが未設定です"; //$NON-NLS-L$

	/** TSA向けReceiptResponseの送信失敗 */
	static final String MSG_FAIL_SEND_RECEIPT = "TSAへの受領応答送信に失敗しました";

	/** レスポンス受信失敗 */
	static final String MSG_FAIL_GET_RES = "TSレスポンス取得に失敗しました";

	/** リクエスト送信失敗 */
	static final String MSG_FAIL_SEND_REQ = "TSリクエスト送信に失敗しました";

	/** 接続確立失敗 */
	static final String MSG_FAIL_CONN_TSA = "TSAとの接続確立に失敗しました";

	/** TS取得失敗 */
	static final String MSG_FAIL_GET_TS = "TS取得に失敗しました";

	/** 不正なリクエストデータ */
	static final String MSG_INVALID_REQ = "TSリクエストデータが不正です";

	/** 不正なBasic認証情報 */
	static final String MSG_INVALID_BASICAUTH = "TSA Basic認証情報が不正です";

	/** 不正なパスワード認証情報 */
	static final String MSG_INVALID_USER_PASS = "TSA 認証情報が不正です";

	/** コンテントタイプの不一致 */
	static final String MSG_UNMATCH_CONTENTTYPE = "ContentTypeが一致しません";

	/** HTTP系エラー */
	static final String MSG_HTTP_ERROR = "通信エラー";

	/** 不正なSSLサーバ認証用の証明書ストア情報 */
	static final String MSG_INVALID_CERTSTORE = "SSLサーバ認証用証明書ストア情報が不正です";

	/** ResponseCode = */
	static final String MSG_RES_CODE_EQUAL = "ResponseCode = "; //$NON-NLS-L$

	/** ResponseContentType = */
	static final String MSG_RES_CONTENTTYPE_EQUAL = "ResponseContentType = "; //$NON-NLS-L$

	/** POST */
	static final String POST = "POST"; //$NON-NLS-L$

	/** HOST */
	static final String REQ_HOST = "Host"; //$NON-NLS-L$

	/** Content-length */
	static final String CONTENT_LENGTH = "Content-length"; //$NON-NLS-L$

	/** Content-Type */
	static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-L$

	/** application/timestamp-query */
	static final String REQ_CONTENT_TYPE = "application/timestamp-query"; //$NON-NLS-L$

	/** application/timestamp-reply */
	static final String RES_CONTENT_TYPE = "application/timestamp-reply"; //$NON-NLS-L$

	/** Authorization */
	static final String REQ_AUTHENTICATION = "Authorization"; //$NON-NLS-L$

	/** http.proxyHost */
	static final String KEY_HTTP_PROXY_HOST = "http.proxyHost"; //$NON-NLS-L$

	/** http.proxyPort */
	static final String KEY_HTTP_PROXY_PORT = "http.proxyPort"; //$NON-NLS-L$

	/** https.proxyHost */
	static final String KEY_HTTPS_PROXY_HOST = "https.proxyHost"; //$NON-NLS-L$

	/** https.proxyPort */
	static final String KEY_HTTPS_PROXY_PORT = "https.proxyPort"; //$NON-NLS-L$

	/** http.proxyUser */
	static final String KEY_HTTP_PROXY_USER = "http.proxyUser"; //$NON-NLS-L$

	/** http.proxyPassword */
	static final String KEY_HTTP_PROXY_PASSWD = "http.proxyPassword"; //$NON-NLS-L$

	/** https.proxyUser */
	static final String KEY_HTTPS_PROXY_USER = "https.proxyUser"; //$NON-NLS-L$

	/** https.proxyPassword */
	static final String KEY_HTTPS_PROXY_PASSWD = "https.proxyPassword"; //$NON-NLS-L$

	/** http.auth.ntlm.domain */
	static final String KEY_HTTP_PROXY_USER_DOMAIN = "http.auth.ntlm.domain"; //$NON-NLS-L$

	/** javax.net.ssl.trustStore */
	static final String KEY_SSL_TRUSTSTORE = "javax.net.ssl.trustStore"; //$NON-NLS-L$

	/** javax.net.ssl.trustStorePassword */
	static final String KEY_SSL_TRUSTSTORE_PASS = "javax.net.ssl.trustStorePassword"; //$NON-NLS-L$

	/** https.protocols */
	static final String KEY_HTTPS_PROTOCOL = "https.protocols"; //$NON-NLS-L$

	/** ポート番号のデフォルト値 */
	static final String PORT_DEFAULT = "80"; //$NON-NLS-L$

	/** http */
	static final String PROTOCOL_HTTP = "http"; //$NON-NLS-L$

	/** https */
	static final String PROTOCOL_HTTPS = "https"; //$NON-NLS-L$

	/** ":" */
	static final String COLON = ":";
	
	/**
	 * default constructor<br/>
	 * 
	 */
	private TSRSymbols() {
		// intentional no implement
	}

}
