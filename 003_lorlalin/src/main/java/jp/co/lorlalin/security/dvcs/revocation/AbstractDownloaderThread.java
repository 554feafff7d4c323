/*
 * Downloads CRL data on a background thread by trying a list of URLs in order until one yields
 * data or the list runs out. The constructor asks subclass hooks to validate the source info and
 * turn it into that URL list. run() picks a path for each URL by its scheme: HTTP or HTTPS through
 * URLConnection, or LDAP through JNDI. Every path adds bytes to one shared list. A failure that
 * still lets the thread try the next URL is kept in the download-exception field, while a
 * DownloadException thrown out of a helper ends the thread and is stored as fatal. The proxy,
 * timeout and trust store setters must be called before start(), and the getters are meant to be
 * read once the thread has finished.
 */
package jp.co.lorlalin.security.dvcs.revocation;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.co.lorlalin.security.dvcs.log.DVCSLogManager;

/**
 * ＣＲＬファイルダウンロード機能。
 * 
 * 指定されたURLよりＣＲＬをダウンロードする。<BR>
 * コンストラクタで設定されたURLを順に呼び出して、<BR>
 * ダウンロードが成功した、もしくは、URLが無くなるまでURLの読み込み処理を対象とする。<BR>
 * 
 * プロキシホストが設定されていない場合は、Proxyなしとして動作する。<BR>
 * 
 * ダウンロードは非同期で行われる。<BR>
 * ダウンロード終了後、以下の情報を取得できる。<BR>
 * 　ダウンロード元の情報<BR>
 * 　ダウンロードしたデータ（CRLファイルの実データ）<BR>
 * 　例外（getDownloadException()、getFatalDownloadException()を参照）<BR>
 */
abstract class AbstractDownloaderThread<DownloadedInfo> extends Thread implements IDownloaderThread<DownloadedInfo> {

	/* ダウンロード方式 */
	enum DOWNLOADTYPE {
		/**
		 * NONE is only the value before the scheme is checked. HTTP and HTTPS share one code path
		 * and differ only in trust store setup, and LDAP goes to JNDI.
		 */
		NONE,
		HTTP,
		HTTPS,
		LDAP
	};

	/** LDAPポート　*/
	private static final String LDAP_PORT = ":389";

	/** コネクションタイムアウト時間（30分）*/
	private static final int DEFAULT_TIMEOUT = 30 * 60 * 1000;

	/** エラーメッセージ（ベース） */
	private static final String ERR_MSG_01	= "：予期しないエラーが発生しました：";
	/**
	 * Each message is appended to the failing method's name to form a DownloadException message;
	 * ERR_MSG_01 is used to wrap exceptions that have no specific handler.
	 */
	private static final String ERR_MSG_02	= "：ダウンロード用のURLが不正です。：";
	private static final String ERR_MSG_04	= "：キーストア形式(JKS)がサポートされていません。：";
	private static final String ERR_MSG_05	= "：指定されたキーストアファイルが存在しません。：";
	private static final String ERR_MSG_06	= "：キーストアの整合性を検査するアルゴリズムが見つかりません。：";
	private static final String ERR_MSG_07	= "：キーストアのどの証明書もロードできません。：";
	private static final String ERR_MSG_08	= "：キーストアデータに入出力または形式の問題がありました。：";
	private static final String ERR_MSG_09	= "：信頼マネージャの生成時に指定されたアルゴリズムが、デフォルトのプロバイダパッケージにも、検索したほかのプロバイダパッケージにもありません。：";
	private static final String ERR_MSG_10	= "：信頼マネージャの初期化に失敗しました。：";
	private static final String ERR_MSG_11	= "：SSLコンテキストの生成時に指定されたプロバイダに指定されたプロトコルがありません。：";
	private static final String ERR_MSG_12	= "：SSLコンテキストの初期化に失敗しました。：";

	/** 読み込みバッファのサイズ */
	private static final int BUFFER_SIZE = 1024;

	/** URLプロトコル別パラメタ設定用 */
	private static final int SWITCH_TYPE_NONE = 0;
	/**
	 * These values pick the branch in run(). HTTPS also maps to SWITCH_TYPE_HTTP, so the enum, not
	 * this value, tells HTTP from HTTPS.
	 */
	private static final int SWITCH_TYPE_HTTP = 1;
	private static final int SWITCH_TYPE_LDAP = 2;

	/** アルゴリズム */
	private static final String SSLCONTEXT_PROTOCOL = "SSL";
	/**
	 * These are used only for HTTPS and only when a trust store file is set: a JKS key store feeds
	 * a SunX509 trust manager, which feeds an SSL context.
	 */
	private static final String TRUSTMANAGER_ALGORITHM_SUNX509 = "SunX509";
	private static final String KEYSTORE_TYPE_JKS = "JKS";

	/** インスタンスのロガー */
	private Logger m_oLogger = DVCSLogManager.getLogger();

	/** プロキシホスト */
	private String m_sProxyHost = null;

	/** プロキシポート */
	private int m_nProxyPort = -1;

	/** キーストアファイル */
	private String m_sTrustStoreFile = null;

	/** キーストアパスワード */
	private String m_sTrustStorePassword = null;

	/** コネクションタイムアウト時間（ms） */
	private int m_nTimeout = DEFAULT_TIMEOUT;

	/** ダウンロードされたデータの格納リスト */
	private ArrayList<byte[]>		m_vDownloadedData;

	/** ダウンロード中の致命的なエラー */
	private DownloadException m_oFatalDownloadException	= null;

	/** ダウンロード中のエラー */
	private DownloadException m_oDownloadException	= null;

	/** プロキシ認証のためのユーザID */
	private String m_sProxyUser = null;
	/** プロキシ認証のためのパスワード */
	private String m_sProxyPassword = null;
	/** プロキシ認証のためのUserDomain */
	private String m_sProxyUserDomain = null;

	/** ダウンロード元の情報 */
	private DownloadedInfo m_bDownloadInfo = null;

	/** ＵＲＬ一覧 */
	private ArrayList<String> m_vURLs = null;
	
	/**
	 * Calls the two subclass hooks in order: validate first, then extract the URLs. A false from
	 * validation is logged as SEVERE and thrown, so no instance is created. The hooks run during
	 * construction, before the subclass's own field initializers have run.
	 */
	protected AbstractDownloaderThread(DownloadedInfo oInfo) throws DownloadException {
		final String sMethodName = "AbstractCRLDownloadThread()";

		if (!checkParamDownloadedInfo(oInfo)) {
			DownloadException ee = new DownloadException(sMethodName + " : パラメータが不正です。");

			this.getLogger().log(Level.SEVERE, "ダウンロード元の情報が不正", ee);

			throw ee;
		}

		// The list order is the download order. A null list surfaces in run() as an unexpected
		// exception and is recorded as fatal.
		m_vURLs = decodeToURLArrayList(oInfo);
		m_bDownloadInfo = oInfo;
	}
	
	/**
	 * このインスタンスに設定されたロガーを取得します。<BR>
	 * 
	 * @return ロガー
	 */
	protected Logger getLogger() {
		return m_oLogger;
	}

	/**
	 * 指定したDownloadedInfoが妥当かどうかを検査します。<BR>
	 * 
	 * @param oInfo ダウンロード元の情報
	 * @return 妥当な場合true
	 * @throws DownloadException
	 */
	abstract boolean checkParamDownloadedInfo(DownloadedInfo oInfo) throws DownloadException;
	
	/**
	 * 指定したDownloadedInfoからダウンロード対象のURLリストを取得します。<BR>
	 * 
	 * @param oInfo ダウンロード元の情報
	 * @return URLリスト
	 * @throws DownloadException
	 */
	abstract ArrayList<String> decodeToURLArrayList(DownloadedInfo oInfo) throws DownloadException;

	/**
	 * プロキシホストを設定します。
	 * 
	 * @param proxyHost プロキシホスト（NULLでプロキシ使用しない）
	 */
	public void setProxyHost(String proxyHost) {
		// A null or empty host means a direct connection (see createProxy).
		m_sProxyHost	= proxyHost;
	}

	/**
	 * プロキシポートを設定します。
	 * 
	 * @param proxyPort プロキシポート
	 */
	public void setProxyPort(int proxyPort) {
		// If a host is set but this keeps its default of -1, InetSocketAddress rejects the port
		// and the download ends with a fatal exception.
		m_nProxyPort	= proxyPort;
	}

	/**
	 * コネクションタイムアウトを設定します。<BR>
	 * 
	 * @param timeout コネクションタイムアウト時間（ms）
	 */
	public void setTimeout(int timeout) {
		// Applied as both the connect and the read timeout for HTTP(S) only. A negative value
		// leaves the URLConnection defaults, and 0 means wait without limit.
		m_nTimeout		= timeout;
	}

	/**
	 * キーストアファイルを設定します。
	 * 
	 * @param trustStoreFile キーストアファイル
	 */
	public void setTrustStoreFile(String trustStoreFile) {
		// When this is null or empty, HTTPS uses the JVM's default socket factory and trust
		// anchors.
		m_sTrustStoreFile	= trustStoreFile;
	}

	/**
	 * キーストアパスワードを設定します。
	 * 
	 * @param password キーストアパスワード
	 */
	public void setTrustStorePassword(String password) {
		// When this is null, loadTrustStore falls back to a fixed default password.
		m_sTrustStorePassword	= password;
	}

	/**
	 * プロキシ認証のユーザID、パスワードおよびUserDomainを設定します。
	 * 
	 * @param sUser String ユーザID
	 * @param sPassword String パスワード
	 * @param sDomain String ドメイン
	 */
	public void setProxyAuth(String sUser, String sPassword, String sDomain) {
		// Used only when a real proxy is in effect and the user is non-empty (see
		// createConnection).
		m_sProxyUser = sUser;
		m_sProxyPassword = sPassword;
		m_sProxyUserDomain = sDomain;
	}

	/**
	 * ダウンロードされたデータを取得します。
	 * 
	 * @return ダウンロードされたデータ
	 */
	public ArrayList<byte[]> getDownloadedData() {
		// Returns null until run() starts. An HTTP attempt adds one entry per body it reads, even
		// an empty one; LDAP adds one entry per binary value.
		return m_vDownloadedData;
	}

	/**
	 * 本スレッドの処理を記述
	 * 
	 */
	@Override
	public void run() {
		final String sMethodName = "run()";
		
		String sUrl = null;

		// All three result fields are reset here, so values left by an earlier call to run() do
		// not survive.
		try {
			// ダウンロードされたデータの格納リストを払い出し
			m_vDownloadedData = new ArrayList<byte[]>();
			// 致命的例外を初期化
			m_oFatalDownloadException	= null;
			// 例外を初期化
			m_oDownloadException	= null;

			// URL Size分を取得
			int nURLSize = m_vURLs.size();
			String sLowerUrl = null;

			// 受け取ったURL Size分LOOP
			int nType = SWITCH_TYPE_NONE;
			boolean result = false;
			DOWNLOADTYPE downloadType = DOWNLOADTYPE.NONE;

			// Stops at the first URL that returns true. If every URL fails, the loop ends with
			// m_oDownloadException holding the last error that allowed continuing, and the list
			// may hold empty entries.
			for (int i=0; i<nURLSize; i++) {
				downloadType = DOWNLOADTYPE.NONE;
				nType = SWITCH_TYPE_NONE;
				sUrl = m_vURLs.get(i);
				sLowerUrl = sUrl.toLowerCase();

				// プロトコルを検索
				if (sLowerUrl.startsWith("http://")) {
					downloadType = DOWNLOADTYPE.HTTP;
					nType = SWITCH_TYPE_HTTP;
				}
				else if (sLowerUrl.startsWith("https://")) {
					downloadType = DOWNLOADTYPE.HTTPS;
					nType = SWITCH_TYPE_HTTP;
				}
				else if (sLowerUrl.startsWith("ldap://")) {
					downloadType = DOWNLOADTYPE.LDAP;
					nType = SWITCH_TYPE_LDAP;
				}
				// 未サポートのプロトコルの場合、ログ出力し次のURLにダウンロード対象を移す
				else {
					// Skipped URLs do not touch m_oDownloadException, so if every URL is
					// unsupported, both exception getters return null and the list is empty.
					this.getLogger().log(Level.WARNING, "未サポートのプロトコルを検出。このURLを無視して処理を継続(" + sUrl + ")");
					continue;
				}

				// プロトコルごとの処理を実行
				switch (nType) {
				case SWITCH_TYPE_LDAP:
					if (this.getLogger().isLoggable(Level.INFO)) {
						this.getLogger().log(Level.INFO, "LDAPによるダウンロード(" + sUrl + ")");
					}
					// downloadByLdap catches every Throwable itself, so an LDAP URL never ends the
					// loop.
					result = downloadByLdap(downloadType, sUrl);
					break;
				default:
					if (this.getLogger().isLoggable(Level.INFO)) {
						this.getLogger().log(Level.INFO, "HTTP/HTTPSによるダウンロード(" + sUrl + ")");
					}
					// downloadByHttp throws DownloadException for a bad URL, a proxy lookup
					// failure, a timeout setup failure or a trust store failure, and that ends the
					// loop.
					result = downloadByHttp(downloadType, sUrl);
				}

				// ダウンロードが成功した場合、以降のURLの処理は行わずに処理から抜ける
				if (result) {
					// Clears errors left by earlier URLs, so a successful run reports no
					// exceptions.
					m_oDownloadException = null;
					m_oFatalDownloadException	= null;
					return;
				}
			}
		}
		// ダウンロード中の例外（想定内の例外）
		catch (DownloadException e) {
			// The remaining URLs are not tried. sUrl still names the URL that was being processed.
			m_oFatalDownloadException	= e;
			this.getLogger().log(
					Level.WARNING,
					"ダウンロードスレッドで致命的例外を検出したためダウンロードスレッドを終了(" + sUrl + ")", e);
		}
		// ダウンロード中の例外（想定外の例外）
		catch (Exception e) {
			// Any other exception, such as a RuntimeException, also ends the loop and is wrapped
			// as the fatal exception.
			m_oFatalDownloadException	= new DownloadException(sMethodName + ERR_MSG_01, e);
			this.getLogger().log(
					Level.WARNING, 
					"ダウンロードスレッドで例外を検出したが、処理を継続(" + sUrl + ")", m_oFatalDownloadException);
		}
	}

	/**
	 * ダウンロード元の情報を取得します。<BR>
	 * 
	 * @return ダウンロード元の情報
	 */
	public DownloadedInfo getDownloadedInfo() {
		return m_bDownloadInfo;
	}

	/**
	 * ダウンロード中の例外を取得します。<BR>
	 * ダウンロードに失敗したURLがある場合、最後に検出した例外を取得します。<BR>
	 * 
	 * @return ダウンロード中の例外
	 */
	public DownloadException getDownloadException() {
		return m_oDownloadException;
	}

	/**
	 * ダウンロード中の致命的例外を取得します。<BR>
	 * 致命的例外が発生するとダウンロード処理は継続しません。<BR>
	 * 
	 * @return ダウンロード中の致命的例外
	 */
	public DownloadException getFatalDownloadException() {
		return m_oFatalDownloadException;
	}

	/**
	 * HTTP/HTTPSでダウンロードします。
	 * 
	 * @param type 種別（HTTP または HTTPS）
	 * @param url URL文字列
	 * @return ダウンロードの結果
	 * @throws DownloadException
	 */
	private boolean downloadByHttp(DOWNLOADTYPE type, String url) throws DownloadException {
		final String sMethodName = "downloadByHttp()";
		
		// Returns true only when the body has at least one byte. It returns false, with the error
		// recorded, when opening the connection or its stream fails. Configuration errors are
		// thrown.
		try {
			// ＵＲＬコネクションの生成
			URLConnection conn = createConnection(type, url);

			if (conn == null)	{
				return false;
			}

			// 入力ストリームの生成
			InputStream inStream = getInputStream(conn);

			if (inStream == null)	{
				return false;
			}
			
			// InputStream内容を全てbyte[]として読み込む
			byte[] bDownloadedData = toBytes(inStream);
			// The array is added before the length check, so an empty body still leaves an empty
			// entry in the list.
			m_vDownloadedData.add(bDownloadedData);
			// If a read fails partway, toBytes returns the bytes read so far and records the error
			// instead of throwing.
			inStream.close();

			if ((bDownloadedData != null) && (bDownloadedData.length > 0)) {
				return true;
			} else {
				return false;
			}
		}
		catch (DownloadException e) {
			// Rethrown unchanged so it is not wrapped twice.
			throw e;
		}
		catch (Exception e) {
			// Any other exception is wrapped and rethrown, which makes it fatal in run().
			DownloadException ee = new DownloadException(sMethodName + ERR_MSG_01, e);

			this.getLogger().log(
					Level.WARNING,
					"HTTP/HTTPSダウンロードで例外を検出", e);
			this.getLogger().log(
					Level.SEVERE,
					"HTTP/HTTPSダウンロード失敗", ee);

			throw ee;
		}
	}

	/**
	 * URLコネクションから入力ストリームを生成します。
	 * 
	 * @param conn URLコネクション
	 * @return 入力ストリーム
	 */
	private InputStream getInputStream(URLConnection conn) {
		try {
			// This is where the request is actually sent. For HttpURLConnection, a 4xx or 5xx
			// status also shows up here as an IOException.
			return conn.getInputStream();
		}
		catch (IOException e) {
			DownloadException ee = new DownloadException("getInputStream()：HTTP/HTTPSコネクションからの入力ストリーム取得でIOエラー検出", e);

			this.getLogger().log(
					Level.WARNING,
					"HTTP/HTTPSコネクションからの入力ストリーム取得でIOエラー検出したが、処理を継続", ee);

			// Recorded as an error that allows continuing; a later failure overwrites it. The null
			// return makes the caller return false.
			m_oDownloadException	= ee;

			return null;
		}
	}

	/**
	 * URLコネクションを生成します。
	 * 
	 * @param downloadType 種別（HTTP：HTTPコネクション　HTTPS：HTTPSコネクション）
	 * @param url URL文字列
	 * @return URLコネクション
	 * @throws DownloadException
	 */
	private URLConnection createConnection(DOWNLOADTYPE downloadType, String url) throws DownloadException {

		final String sMethodName = "createConnection()";
		URL urlObj		= null;

		// A malformed URL is treated as fatal, while an IOException from openConnection only skips
		// this URL.
		try {
			urlObj = new URL(url);
		}
		catch (MalformedURLException e) {
			DownloadException ee = new DownloadException(DownloadConst.INVALID_URL, sMethodName + ERR_MSG_02, e);

			this.getLogger().log(
					Level.WARNING,
					"HTTP/HTTPSコネクション生成時にURL不正例外を検出", e);
			this.getLogger().log(
					Level.SEVERE,
					"HTTP/HTTPSコネクション生成失敗", ee);

			throw ee;
		}

		// The proxy is built again for every URL from the current field values.
		Proxy	proxy = createProxy(m_sProxyHost, m_nProxyPort);

		HttpAuthenticator oAuth = null;
		// The identity test against NO_PROXY works because createProxy returns that singleton
		// whenever no proxy is used.
		if (proxy != Proxy.NO_PROXY && !DownloadUtil.isEmpty(m_sProxyUser)) {
			oAuth = new HttpAuthenticator();
			oAuth.setProxyAuth(m_sProxyUser, m_sProxyPassword, m_sProxyUserDomain);
		}
		// Authenticator.setDefault is JVM-wide. Passing null clears any default installed earlier,
		// so each connection replaces the authenticator for the whole process.
		Authenticator.setDefault(oAuth);

		// URLコネクションの作成
		URLConnection conn = null;
		try {
			// openConnection only builds the connection object. Connecting happens later in
			// getInputStream, which is why the timeout and socket factory set below still take
			// effect.
			conn = urlObj.openConnection(proxy);
		}
		catch (IOException e) {

			DownloadException ee = new DownloadException("createConnection()：HTTP/HTTPSコネクションオープンで例外を検出", e);
			this.getLogger().log(
					Level.WARNING, 
					"HTTP/HTTPSコネクションオープンでIOエラー検出したが、処理を継続", ee);
			m_oDownloadException	= ee;

			return null;
		}

		// Must come before getInputStream; values set after connecting would not apply to the
		// connect phase.
		setTimeoutParam(conn);

		if (downloadType == DOWNLOADTYPE.HTTPS) {
			setKeyStoreParam((HttpsURLConnection) conn);
		}

		// setDefaultUseCaches changes the default for URLConnections created later as well, not
		// only for this one.
		conn.setDefaultUseCaches(false);
		conn.setUseCaches(false);

		return conn;
	}

	/**
	 * プロキシを生成します。
	 * 
	 * @param proxyHost プロキシホスト
	 * @param proxyPort プロキシポート
	 * @return プロキシ
	 * @throws DownloadException
	 */
	private Proxy createProxy(String proxyHost, int proxyPort) throws DownloadException {
		// プロキシ設定が明示的に設定されている場合
		if (proxyHost != null && proxyHost.length() > 0) {
			// Building the address resolves the host name. If it cannot be resolved, getAddress()
			// is null and the method falls back to a direct connection without reporting it; for
			// example, an unknown host with port 8080 gives NO_PROXY.
			InetSocketAddress addr = getHostAddr(proxyHost, proxyPort);
			if (addr.getAddress() == null) {
				return Proxy.NO_PROXY;
			}
			else {
				return new Proxy(Proxy.Type.HTTP, addr);
			}
		}
		else {
			return Proxy.NO_PROXY;
		}
	}

	/**
	 * コネクションにタイムアウト時間を設定します。
	 * 
	 * @param conn コネクション
	 * @throws DownloadException
	 */
	private void setTimeoutParam(URLConnection conn) throws DownloadException {
		try {
			// With the default, both the connect and the read timeout are 30 × 60 × 1000 =
			// 1,800,000 ms, and each is counted separately.
			if (m_nTimeout >= 0) {
				conn.setConnectTimeout(m_nTimeout);
				conn.setReadTimeout(m_nTimeout);
			}
		}
		catch (Exception e) {
			final String sMethodName = "setTimeoutParam()";
			DownloadException ee = new DownloadException(sMethodName + ERR_MSG_01, e);

			this.getLogger().log(
					Level.WARNING, 
					"HTTP/HTTPSコネクションへのTimeout値設定で例外を検出", e);
			this.getLogger().log(
					Level.SEVERE,
					"HTTP/HTTPSコネクションへのTimeout値設定失敗", ee);

			throw ee;
		}
	}

	/**
	 * Any failure to create the key store becomes a coded DownloadException, which is fatal in
	 * run().
	 */
	private KeyStore getKeyStoreInstance(String sType) throws DownloadException {
		try {
			return KeyStore.getInstance(sType);
		}
		catch (Exception e) {
			final String sMethodName = "getKeyStoreInstance()";
			DownloadException ee = new DownloadException(DownloadConst.KEYSTORE_ERR, sMethodName + ERR_MSG_04, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreインスタンスの生成で例外を検出", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreインスタンスの生成失敗", ee);

			throw ee;
		}
	}

	/**
	 * キーストアの入力ストリームを生成します。<BR>
	 * 
	 * @param trustStoreFile keystoreファイル名
	 * @return 入力ストリーム
	 */
	private FileInputStream createKeyStoreStream(String trustStoreFile) throws DownloadException {
		final String sMethodName = "createKeyStoreStream()";
		
		// The caller owns the returned stream and must close it. A missing file gets its own code;
		// both failure kinds are fatal.
		try {
			// キーストアの内容を読み込む
			return new FileInputStream(trustStoreFile);
		}
		catch (FileNotFoundException e) {
			DownloadException ee = new DownloadException(DownloadConst.NO_KEYSTORE, sMethodName + ERR_MSG_05, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreファイルが見つからないを検出", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreファイルのオープンに失敗", ee);

			throw ee;
		}
		catch (Exception e) {
			DownloadException ee = new DownloadException(sMethodName + ERR_MSG_01, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreファイルの読み込みで予期せぬ例外を検出", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreファイルの読み込み失敗", ee);

			throw ee;
		}
	}

	/**
	 * キーストアをロードします。
	 * 
	 * @param trustStore KeyStoreインスタンス
	 * @param inStream KeyStoreファイル入力ストリーム
	 * @param password パスワード
	 */
	private void loadTrustStore(KeyStore trustStore, FileInputStream inStream, String password) throws DownloadException {
		final String sMethodName = "loadTrustStore()";

		try {
			String pin = password;
			// Only null is replaced; any other value given to setTrustStorePassword is used as it
			// is.
			if (pin == null)	{
				pin = "changeit";
			}
			char[] pass = pin.toCharArray();
			// キーストアのロード
			trustStore.load(inStream, pass);
		}
		catch (NoSuchAlgorithmException e) {
			// Each checked exception from load() gets its own code and message; an IOException,
			// which also covers a wrong password, is handled separately.
			DownloadException ee = new DownloadException(DownloadConst.NO_SUCH_ALGORITHM, sMethodName + ERR_MSG_06, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreロードで例外を検出(整合性検査アルゴリズム不明)", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreロード失敗(整合性検査アルゴリズム不明)", ee);

			throw ee;

		}
		catch (CertificateException e) {
			DownloadException ee = new DownloadException(DownloadConst.KEYSTORE_CERT_ERR, sMethodName + ERR_MSG_07, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreロードで例外を検出(証明書ロード不可)", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreロード失敗(証明書ロード不可)", ee);

			throw ee;

		}
		catch (IOException e) {
			DownloadException ee = new DownloadException(DownloadConst.KEYSTORE_LOAD_ERR, sMethodName + ERR_MSG_08, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreロードで例外を検出(パスワード不正またはIOエラー)", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreロード失敗(パスワード不正またはIOエラー)", ee);

			throw ee;

		}
		catch (Exception e) {
			DownloadException ee = new DownloadException(sMethodName + ERR_MSG_01, e);

			this.getLogger().log(
					Level.WARNING, 
					"KeyStoreロードで例外を検出(予期せぬエラー)", e);
			this.getLogger().log(
					Level.SEVERE, 
					"KeyStoreロード失敗(予期せぬエラー)", ee);

			throw ee;
		}

	}

	/**
	 * TrustManagerFactoryインスタンス取得します。
	 * 
	 * @param sAlgorithm アルゴリズム
	 * @return TrustManagerFactoryインスタンス
	 */
	private TrustManagerFactory getTrustManagerFactoryInstance(String sAlgorithm) throws DownloadException {
		try {

			return TrustManagerFactory.getInstance(sAlgorithm);
		}
		catch (Exception e) {
			final String sMethodName = "getTrustManagerFactoryInstance()";
			DownloadException ee = new DownloadException(DownloadConst.NO_SUCH_ALGORITHM, sMethodName + ERR_MSG_09, e);

			this.getLogger().log(
					Level.WARNING, 
					"TrustManagerFactoryアルゴリズム(SunX509)が見つからない", e);
			this.getLogger().log(
					Level.SEVERE, 
					"TrustManagerFactoryのインスタンス取得に失敗", ee);

			throw ee;
		}
	}

	/**
	 * TrustManagerFactoryを初期化します。
	 * 
	 * @param trustManagerFactory TrustManagerFactoryインスタンス
	 * @param trustStore KeyStoreインスタンス
	 */
	private void initTrustManagerFactory(TrustManagerFactory trustManagerFactory, KeyStore trustStore) throws DownloadException {
		final String sMethodName = "initTrustManagerFactory()";
		
		try {
			// Initialising with the loaded store means the trust anchors come only from that file,
			// not from the JVM's default ones.
			trustManagerFactory.init(trustStore);
		}
		catch (Exception e) {
			DownloadException ee = new DownloadException(DownloadConst.KEYSTORE_ERR, sMethodName + ERR_MSG_10, e);

			this.getLogger().log(
					Level.WARNING, 
					"TrustManagerFactoryの初期化で例外発生", e);
			this.getLogger().log(
					Level.SEVERE, 
					"TrustManagerFactoryの初期化に失敗", ee);

			throw ee;
		}
	}

	/**
	 * SSLContextインスタンスを取得します。
	 * 
	 * @param sProtocol プロトコル
	 * @return SSLContextインスタンス
	 */
	private SSLContext getSSLContextInstance(String sProtocol) throws DownloadException {
		try {
			return SSLContext.getInstance(sProtocol);
		}
		catch (Exception e) {
			String sMethodName = "getSSLContextInstance()";
			DownloadException ee = new DownloadException(DownloadConst.NO_SUCH_ALGORITHM, sMethodName + ERR_MSG_11, e);

			this.getLogger().log(
					Level.WARNING, 
					"SSLContextプロトコル(SSL)が見つからない", e);
			this.getLogger().log(
					Level.SEVERE, 
					"SSLContextのインスタンス取得に失敗", ee);

			throw ee;
		}
	}

	/**
	 * SSLContextを初期化します。
	 * 
	 * @param sslContext SSLContextインスタンス
	 * @param trustManagerFactory TrustManagerFactoryインスタンス
	 */
	private void initSSLContext(SSLContext sslContext, TrustManagerFactory trustManagerFactory) throws DownloadException {
		final String sMethodName = "initSSLContext()";
		
		try {
			// Null key managers means no client certificate is offered. A new SecureRandom is
			// created for each HTTPS connection.
			sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
		}
		catch (Exception e) {
			DownloadException ee = new DownloadException(DownloadConst.KEY_MANAGEMENT_ERR, sMethodName + ERR_MSG_12, e);

			this.getLogger().log(
					Level.WARNING, 
					"SSLContextの初期化で例外を検出", e);
			this.getLogger().log(
					Level.SEVERE, 
					"SSLContextの初期化に失敗", ee);

			throw ee;
		}
	}

	/**
	 * HTTPSコネクションにキーストア設定を行います。
	 * 
	 * @param httpsConnection キーストア設定ＨＴＴＰＳコネクション
	 */
	private void setKeyStoreParam(HttpsURLConnection httpsConnection) throws DownloadException {
		// Order matters: load the store, initialise the trust manager factory, create and
		// initialise the SSL context, then set its socket factory on this connection before it
		// connects. Every step's failure is fatal.
		try {
			// トラストストアのファイル名が設定されている場合のみキーストア設定を行う
			// ※null、空文字列は対象外
			if (m_sTrustStoreFile == null || m_sTrustStoreFile.length() <= 0) {
				return;
			}

			// キーストアの作成
			KeyStore trustStore = getKeyStoreInstance(KEYSTORE_TYPE_JKS);

			FileInputStream inStream = createKeyStoreStream(m_sTrustStoreFile);

			try {
				// キーストアファイルのロード
				loadTrustStore(trustStore,inStream, m_sTrustStorePassword);
			} finally {
				// Closed in finally, so the file handle is released whether the load succeeds or
				// throws.
				inStream.close();
			}

			// TrustManagerFactoryインスタンスの生成
			TrustManagerFactory trustManagerFactory = getTrustManagerFactoryInstance(TRUSTMANAGER_ALGORITHM_SUNX509);

			// TrustManagerFactoryインスタンス初期化
			initTrustManagerFactory(trustManagerFactory, trustStore);

			// SSLContextインスタンス取得
			SSLContext sslContext = getSSLContextInstance(SSLCONTEXT_PROTOCOL);

			// SSLContext初期化
			initSSLContext(sslContext, trustManagerFactory);

			// ＨＴＴＰＳコネクションにソケットを設定
			httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (DownloadException e) {
			throw e;
		}
		catch (Exception e) {
			final String sMethodName = "setKeyStoreParam()";
			DownloadException ee = new DownloadException(sMethodName + ERR_MSG_01, e);

			this.getLogger().log(
					Level.WARNING, 
					"HTTP/HTTPSへのKeyStore設定で例外を検出", e);
			this.getLogger().log(
					Level.SEVERE, 
					"HTTP/HTTPSへのKeyStore設定に失敗", ee);

			throw ee;
		}
	}

	/**
	 * InputStreamを byte[]に変換します。
	 * 
	 * @param inStream オリジナルファイルのInputStream
	 * @return 読み込んだデータのbyte[]
	 */
	private byte[] toBytes(InputStream inStream) {
		// Never returns null. If copying fails, the result holds only the bytes written before the
		// error.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		copy(inStream, outStream);
		return outStream.toByteArray();
	}

	/**
	 * InputStreamの内容をOutputStreamコピーします。
	 * 
	 * @param inStream InputStream
	 * @param outStream OutputStream
	 */
	private void copy(InputStream inStream, OutputStream outStream) {
		try {
			byte[] buff = new byte[BUFFER_SIZE];
			// Reads at most 1024 bytes at a time until read() returns -1 at end of stream; a read
			// of 0 bytes writes nothing.
			for (int len = inStream.read(buff); len != -1; len = inStream.read(buff)) {
				outStream.write(buff, 0, len);
			}
		}
		catch (IOException e) {

			DownloadException ee = new DownloadException("copy()：HTTP/HTTPSコネクションの入出力ストリームのコピーでIOエラー検出", e);

			this.getLogger().log(
					Level.WARNING, 
					"HTTP/HTTPSコネクションの入出力ストリームのコピーでIOエラー検出したが、処理を継続", ee);

			// The error is recorded, not thrown, so downloadByHttp still decides success by the
			// length of what was read.
			m_oDownloadException	= ee;
		}
	}

	/**
	 * ホスト名からの IPアドレス取得を行います。<P>
	 * 
	 * @param hostName ホスト名
	 * @param portNo ポート番号
	 * @return アドレス情報
	 */
	private InetSocketAddress getHostAddr(String hostName, int portNo) throws DownloadException {

		try {
			// This constructor resolves the host name and throws IllegalArgumentException for a
			// port outside 0 to 65535, such as the default -1.
			return new InetSocketAddress(hostName, portNo);
		}
		catch (Exception e) {

			final String sMethodName = "getHostAddr()";
			DownloadException ee = new DownloadException(sMethodName + ERR_MSG_01, e);

			this.getLogger().log(
					Level.WARNING, 
					"ホスト名からのInetAddress解決で例外を検出", e);
			this.getLogger().log(
					Level.SEVERE, 
					"ホスト名からのInetAddress解決に失敗", ee);

			throw ee;
		}
	}

	/**
	 * LDAPによる証明書ディレクトリ検索および証明書取得結果を返します。<BR>
	 * 
	 * @param nType 種別
	 * @param sUrl URL文字列
	 * @return 検索結果
	 * @throws DownloadException
	 */
	private boolean downloadByLdap(DOWNLOADTYPE nType, String sUrl) throws DownloadException {

		boolean result = false;
		InitialDirContext ctx = null;
		try {
			int nSearchScope = SearchControls.SUBTREE_SCOPE;
			
			// サーバー名を取得
			int beginIdx = 0;

			// ldap://の次のスラッシュのインデックス(つまりサーバー名部の終端)
			int endIdx = sUrl.indexOf("/", "ldap://".length());
			String sProviderURL = decodeURL(sUrl.substring(beginIdx, endIdx));
			// サーバー名の後、ポート番号の指定がない場合デフォルトの389ポートを指定
			if (sProviderURL.indexOf(":", "ldap:".length())== -1)
				sProviderURL = sProviderURL + LDAP_PORT;

			// スラッシュの次から「?」の手前までを検索対象オブジェクト名とする
			beginIdx = endIdx + 1;
			endIdx = sUrl.indexOf("?", beginIdx);
			// A URL with no "?" makes endIdx -1, and this substring throws.
			String sSearchObjectNameOrg = sUrl.substring(beginIdx, endIdx);
			String sSearchObjectName = decodeURL(sSearchObjectNameOrg);

			// 「?」の次から末尾までを取得する属性名とする
			beginIdx = endIdx + 1;
			endIdx = sUrl.length();
			// ";binary" is appended before decoding so the attribute is requested in its binary
			// form.
			String sGetAttribute = sUrl.substring(beginIdx, endIdx) + ";binary";
			sGetAttribute = decodeURL(sGetAttribute);

			// The filter is the first comma-separated part of the raw base DN, decoded on its own;
			// for example "cn%3DCA,o=X" gives "cn=CA".
			StringTokenizer token = new StringTokenizer(sSearchObjectNameOrg, ",");
			String sSearchFilter = decodeURL(token.nextToken());

			Properties env	= new Properties();
			// Uses the JDK's LDAP context factory with only the provider URL; no security
			// principal or credentials are set.
			env.setProperty(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL,	sProviderURL);

			// ＤＩＲコンテキストの作成
			ctx	= new InitialDirContext(env);
			// 指定条件で検索する
			SearchControls ctrl	= new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Searches the whole subtree under the base DN for entries matching the filter.
			NamingEnumeration<SearchResult> topLvlSrch
			= ctx.search(sSearchObjectName, sSearchFilter, ctrl);
			
			// 指定された検索条件に一致するエントリ毎に信頼できる証明書のリストに対する
			// 処理を行う
			while(topLvlSrch.hasMoreElements()) {
				
				// 検索結果セットのエントリの次の要素を取得
				SearchResult srchRslt = topLvlSrch.next();
				
				// 指定された検索条件に一致するエントリからロード可能で、
				// 指定された属性の値を持つものに対する
				// 処理を行う
				
				// エントリの選択された属性群を取得
				Attributes atrs = srchRslt.getAttributes();
				// The name looked up includes the ";binary" suffix, so it must match how the
				// directory returns the attribute.
				Attribute atr	= atrs.get( sGetAttribute);
				if (atr != null) {
					// 指定された要素群に対する処理を行う
					int nAttrVSize = atr.size();
					int i;
					Object bAttrV = null;
					for(i=0; i < nAttrVSize; i++) {
						bAttrV = atr.get( i );
						// Null values and values that are not byte[] are skipped.
						if( (bAttrV == null) || !(bAttrV instanceof byte[]))
							continue;
						m_vDownloadedData.add((byte[])bAttrV);
						result = true;
					}
					// Stops at the first entry that has the attribute, even if none of its values
					// were byte[], in which case result stays false.
					break;
				}
			}
			// 属性が見つからなかった場合はログ出力
			if (!result && this.getLogger().isLoggable(Level.INFO)) {
				this.getLogger().log(Level.INFO, "LDAPによるダウンロードにおいて、指定された属性が存在しない(" + sUrl + ")");
			}
			// 接続終了
			ctx.close();

			// True when at least one binary value was added to the list.
			return result;
		}
		catch (Throwable e) {
			// Every failure, including badly laid-out URLs and naming errors, is recorded as one
			// that allows continuing and is never rethrown. Values added before the failure stay
			// in the list.
			DownloadException ee = new DownloadException("downloadByLdap()：LDAPによるダウンロードで例外検出：", e);

			this.getLogger().log(
					Level.WARNING, 
					"LDAPによるダウンロードで例外検出したが、処理を継続", ee);
			m_oDownloadException	= ee;
		}
		// If the failure happened after values were added, for example in close(), this still
		// returns true.
		return result;
	}
	
	/**
	 * URLデコード処理を行います。<BR>
	 * 
	 * @param sTarget デコード対象文字列
	 * @return デコード後の文字列
	 * @throws UnsupportedEncodingException
	 */
	private String decodeURL(String sTarget) throws UnsupportedEncodingException {
		// Decodes %XX escapes as UTF-8 and turns "+" into a space; for example "cn%3DCA" becomes
		// "cn=CA".
		return URLDecoder.decode(sTarget, "UTF-8");
	}
}
