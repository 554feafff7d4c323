/*
 * Posts a timestamp request as application/timestamp-query over HttpURLConnection and returns the
 * body of a 200 reply whose content type is application/timestamp-reply. getTimeStampResponse runs
 * getConnection, sendRequest, getResponse and disconnect in that order. Each step wraps its
 * failures in GetTimeStampException with the provider-prefixed message. Proxy, protocol and
 * trust-store settings are written as JVM-wide system properties, so every connection in the
 * process shares them until destroy removes them. Basic credentials from login and proxy
 * credentials are sent as headers on each connection.
 */
package jp.co.lorlalin.security.timestamp.requester;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;


import jp.co.melco.security.toolslib.Base64;

/**
 * http通信を行うクラスです。<br>
 * <p>
 *   
 *  
 *  
 */
public class GeneralHttpTSRequester extends AbstractTSRequester {

    /**
     * 読み込みバッファサイズです。
     */
    private static final int READ_BUFFER_MAX_SIZE = 1024;
        
    /**
     * SSLバージョンです。
     */
    private String m_sSSLVersion = null;

    /**
     * ベーシック認証情報です。
     */
    private String m_sBasicAuthentication = null;

    /**
     * コンストラクタ
     * 
     * @param sProvider Provider名称<br>
     *            このパラメータは、本インタフェースの実装を使用する環境で<br>
     *            一意な値を設定して下さい。<br>
     *            （例外メッセージの識別に使用されます）<br>
     * @param sTSAUrl TSAのURLです。<br>
     *            例：http://example.com/axis/services/TimestampWS
     */
    public GeneralHttpTSRequester(String sProvider, String sTSAUrl) {
         
        // The superclass validates the provider and URL, so an invalid value throws
        // IllegalArgumentException before this class uses either.
        super(sProvider, sTSAUrl);
    }

    /**
     * 通信環境をクリーンアップします。<br>
     */
    public final void destroy() {

        // **************************************************
        // システムプロパティの初期化
        // **************************************************
        Properties prop = System.getProperties();

        // プロキシ関連の一時プロパティを全て破棄する
        prop.remove("https.proxyHost");
        // These are the keys that setupProxy, getConnection and setStorePath write. Removing them
        // affects every connection in the JVM, not only those of this instance.
        prop.remove("https.proxyPort");
        prop.remove("http.proxyHost");
        prop.remove("http.proxyPort");
        prop.remove("javax.net.ssl.trustStore");
        prop.remove("javax.net.ssl.trustStorePassword");
        prop.remove("https.protocols");                
        prop.remove("https.proxyUser");             
        prop.remove("https.proxyPassword");
        prop.remove("http.proxyUser");                
        prop.remove("http.proxyPassword");                

        // System.getProperties returns the live property table, so the removals already apply, and
        // this call stores the same object back.
        System.setProperties(prop);
    }

    /**
     * {@inheritDoc}
     */
    public final byte[] getTimeStampResponse(byte[] bRequest)
        throws GetTimeStampException {

        byte[] bResponse = null;

        HttpURLConnection oConn = null;

        // Null and empty requests are rejected with IllegalArgumentException, not
        // GetTimeStampException, before any connection is opened.
        if (bRequest == null || bRequest.length == 0) {
            
            String sErrMsg =
                this.getExceptionMessage("TSリクエストデータが不正です");
            throw new IllegalArgumentException(sErrMsg);
        }

        // Connectionの取得
        oConn = this.getConnection();

        // リクエストの送信
        this.sendRequest(bRequest, oConn);

        // レスポンスの取得
        bResponse = this.getResponse(oConn);

        // Connectionの解放
        oConn.disconnect();

        return bResponse;
    }

    /**
     * {@inheritDoc}
     */
    public final void login(String sUserId, String sPassword)
        throws LoginException {
                
        // When both values are null, stored Basic credentials are cleared. When exactly one is
        // null, LoginException is thrown. When both are non-null, the header value is built from
        // them, and empty strings are accepted as given.
        if (sUserId == null && sPassword == null) {
            this.setBasicAuthentication(null);
        } else if (sUserId == null || sPassword == null) {
            String sErrMsg =
                this.getExceptionMessage("TSAへのログインに失敗しました");

            LoginException e = new LoginException(sErrMsg);
            throw e;
        }

        // ユーザID・パスワードが指定された場合のみBasic認証情報を作成する
        if (sUserId != null) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append(sUserId);
            sbuf.append(":");
            sbuf.append(sPassword);

            Base64 oBase64 = new Base64();
            // getBytes without a charset uses the JVM default charset for the "user:password"
            // bytes, and the Base64 helper encodes them.
            this.setBasicAuthentication(oBase64.encode(sbuf.toString().getBytes()));
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void logout() throws LogoutException {

    }

    /**
     * {@inheritDoc}
     */
    public final void sendReceipt() throws SendReceiptException {

    }

    /**
     * TSA へ接続し HttpURLConnection を取得します。<br>
     * 
     * @return HttpURLConnection
     * @throws GetTimeStampException
     */
    private HttpURLConnection getConnection()
        throws GetTimeStampException {

        HttpURLConnection oConn = null;
        
        try {
            // A configured "TLSv1" widens to "TLSv1,TLSv1.1,TLSv1.2", and any other value is
            // copied as is. A null version leaves https.protocols untouched, so a value set by an
            // earlier call or instance stays in force.
            if (this.getSSLVersion() != null) {
                if("TLSv1".equals(this.getSSLVersion())) {
                    System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
                }else {
                    System.setProperty("https.protocols", this.getSSLVersion());
                }
            }

            // A malformed TSA URL throws here, and the catch below turns that into
            // GetTimeStampException.
            URL oUrl = new URL(this.getTSAUrl());

            // ---------------------------------------------
            // プロキシ・ヘッダー関連設定
            // ---------------------------------------------
            // 	プロキシが設定されている場合
            if (this.getProxyUrlHost() != null) {

                // プロキシの設定
                this.setupProxy(oUrl.getProtocol());

            }
            
            oConn = (HttpURLConnection)oUrl.openConnection();
            // With the default 0, HttpURLConnection applies no limit to either the connect or the
            // read.
            oConn.setConnectTimeout(this.getTimeoutMilis());
            oConn.setReadTimeout(this.getTimeoutMilis());

            // ホストヘッダ情報を付加
            oConn.setRequestProperty("Host", oUrl.getHost());
            
            // Basic認証ヘッダの付加
            if (this.getBasicAuthentication() != null) {

                // The value is "Basic " followed by the encoded credentials stored by login, and
                // it is sent on every request until login(null, null) clears it.
                String sAuthProperty =
                    "Basic " + this.getBasicAuthentication();

                oConn.setRequestProperty("Authorization", sAuthProperty);
            }

            // プロキシ認証ヘッダの付加（HttpURLConnectionはproxyUser等のプロパティを読まない）
            if (this.getProxyUserID() != null) {

                // The user ID is set only through the five-argument setProxy, so the password
                // appended here is non-null.
                Base64 oBase64 = new Base64();
                oConn.setRequestProperty("Proxy-Authorization", "Basic " + oBase64.encode(
                    (this.getProxyUserID() + ":" + this.getProxyUserPassword()).getBytes()));
            }

            // Output must be enabled before sendRequest calls getOutputStream. setDefaultUseCaches
            // changes the default for later URLConnections in the JVM, not just for this one.
            oConn.setDoOutput(true);
            oConn.setDoInput(true);
            oConn.setUseCaches(false);
            oConn.setDefaultUseCaches(false);
            oConn.setRequestMethod("POST");

        } catch (Exception e) {

            // Every exception raised during setup becomes GetTimeStampException with the original
            // as its cause. Examples are a ClassCastException for a non-HTTP URL, or a
            // NullPointerException from setupProxy for a scheme other than http or https.
            String sErrMsg =
                this.getExceptionMessage("TSAとの接続確立に失敗しました");

            GetTimeStampException ee = new GetTimeStampException(sErrMsg);
            ee.initCause(e);
            throw ee;
        }

        return oConn;
    }
    
    /**
     * プロキシを設定します。<br>
     * 
     * @param sUrlProtocol URLのプロトコル（http、httpsなど）
     */
    private void setupProxy(String sUrlProtocol) {

        // プロキシの設定キーを選択
        String sProxyHostKey = null;
        String sProxyPortKey = null;
        String sProxyUser = null;
        String sProxyPassword = null;

        // Keys are chosen by scheme, ignoring case. For any other scheme all four keys stay null,
        // and the System.setProperty calls below throw NullPointerException.
        if (sUrlProtocol.equalsIgnoreCase("https")) {

            sProxyHostKey = "https.proxyHost";
            sProxyPortKey = "https.proxyPort";
            sProxyUser = "https.proxyUser";
            sProxyPassword = "https.proxyPassword";

        } else if (sUrlProtocol.equalsIgnoreCase("http")) {

            sProxyHostKey = "http.proxyHost";
            sProxyPortKey = "http.proxyPort";
            sProxyUser = "http.proxyUser";
            sProxyPassword = "http.proxyPassword";
        }

        System.setProperty(sProxyHostKey, this.getProxyUrlHost());
        System.setProperty(sProxyPortKey, this.getProxyUrlPort());

        // Credentials go to properties for the scheme. The NTLM domain key is shared by both
        // schemes and is written only when the domain is non-empty.
        if (getProxyUserID() != null) {

            System.setProperty(sProxyUser, getProxyUserID());
            System.setProperty(sProxyPassword, getProxyUserPassword());

            String sDomain = getProxyUserDomain();

            if (sDomain != null && sDomain.length() > 0) {

                System.setProperty("http.auth.ntlm.domain", sDomain);
            }
        }
    }

    /**
     * リクエストの送信を行います。<br>
     * 
     * @param bRequestPdu リクエスト情報を含むバイト配列
     * @throws GetTimeStampException
     */
    private void sendRequest(byte[] bRequestPdu, HttpURLConnection oConn)
        throws GetTimeStampException {

        DataOutputStream oOutputStream = null;

        // All request headers are set before getOutputStream, which opens the connection;
        // setRequestProperty after that point throws IllegalStateException.
        try {

            // ヘッダの付加
            oConn.setRequestProperty(
                "Content-Type", "application/timestamp-query");

            // プロキシを使用しない場合のみ、「Content-Length」を設定する
            if (this.getProxyUrlHost() == null) {

                oConn.setRequestProperty(
                    "Content-length",
                    Integer.toString(bRequestPdu.length));
            }

            // BYTE列をHTTPメッセージボディに付加する
            oOutputStream = new DataOutputStream(oConn.getOutputStream());
            oOutputStream.write(bRequestPdu);
            oOutputStream.flush();
            oOutputStream.close();

        } catch (IOException e) {

            String sErrMsg =
                this.getExceptionMessage("TSリクエスト送信に失敗しました");

            GetTimeStampException ee = new GetTimeStampException(sErrMsg);
            ee.initCause(e);
            throw ee;

        } finally {

            // Only the reference is cleared here; the stream is closed inside the try.
            oOutputStream = null;
        }
    }

    /**
     * レスポンスの取得を行います。<br>
     * 
     * @return レスポンスＰＤＵ
     * @exception GetTimeStampException レスポンスの取得に失敗した場合
     */
    private byte[] getResponse(HttpURLConnection oConn)
        throws GetTimeStampException {
        
        byte[] bResponse = null;

        DataInputStream oInputStream = null;
        ByteArrayOutputStream oOutStream = null;

        try {

            // getOutputStream in sendRequest has already connected, so this call is ignored.
            // getResponseCode is what reads the status.
            oConn.connect();

            // Any status other than 200, such as 500, fails. This GetTimeStampException is not an
            // IOException, so it passes the catch below without a cause attached.
            if (oConn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                String sErrMsg = this.getExceptionMessage("通信エラー");
                throw new GetTimeStampException(sErrMsg);
            }
            
            String resContext = oConn.getContentType();

            // The match is exact apart from case, so a type that carries parameters after a
            // semicolon is rejected.
            if (resContext == null
                    || 0 != resContext.compareToIgnoreCase("application/timestamp-reply")) {

                String sErrMsg = this.getExceptionMessage(
                        "ContentTypeが一致しません");
                throw new GetTimeStampException(sErrMsg);
            }

            oInputStream = new DataInputStream(oConn.getInputStream());

            byte buffer[] = new byte[READ_BUFFER_MAX_SIZE];
            oOutStream = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks until read returns -1. A 2500-byte body arrives as 1024,
            // 1024 and 452 bytes. read on a non-empty buffer returns 0 only at end of stream,
            // never otherwise, so length > 0 ends the loop only there.
            for (int length = oInputStream.read(buffer);
                 length > 0; length = oInputStream.read(buffer)) {

                oOutStream.write(buffer, 0, length);
            }

            // Streams are closed and set to null on success, so the finally block closes only the
            // streams an exception left open.
            oInputStream.close();
            oInputStream = null;

            bResponse = oOutStream.toByteArray();

            oOutStream.close();
            oOutStream = null;

        } catch (IOException e) {

            String sErrMsg =
                this.getExceptionMessage("TSレスポンス取得に失敗しました");

            GetTimeStampException ee = new GetTimeStampException(sErrMsg);
            ee.initCause(e);
            throw ee;

        } finally {

            try {

                if (oInputStream != null) {
                    oInputStream.close();
                    oInputStream = null;
                }

                if (oOutStream != null) {
                    oOutStream.close();
                    oOutStream = null;
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return bResponse;
    }

    /**
     * ベーシック認証情報を取得します。<br>
     * 
     * @return String
     */
    private String getBasicAuthentication() {
        
        return this.m_sBasicAuthentication;
    }

    /**
     * ベーシック認証情報を設定します。<br>
     * 
     * @param sBasicAuthentication ベーシック認証情報
     */
    private void setBasicAuthentication(String sBasicAuthentication) {
        
        this.m_sBasicAuthentication = sBasicAuthentication;
    }

    /**
     * SSLバージョンを取得します。<br>
     * 
     * @return String SSLバージョン ※仕様上nullを許可
     */
    private String getSSLVersion() {
        return m_sSSLVersion;
    }
    
    /**
     * SSLバージョンを設定します。<br>
     * 
     * @param sSSLVersion SSLバージョン<br>
     *     設定可能な値は<br>
     *        SSLv3<br>
     *        TLSv1<br>
     *        TLSv1.1<br>
     *        TLSv1.2<br>
     *        のいづれかです<br>
     */
    public final void setSSLVersion(String sSSLVersion) {
        
        // The value is not checked here; the next getConnection applies it to https.protocols.
        this.m_sSSLVersion = sSSLVersion;
    }

    /**
     * サーバー認証証明書格納先を設定します。<br>
     * 
     * @param sStoreFullPath 証明書ファイルﾌﾙﾊﾟｽ名
     * @param sPassword 読み込みパスワード<br>
     * 
     * パスワードは javax.net.ssl.trustStorePasswordプロパティにセットされます<br>
     * 本メソッドでセットしたプロパティ値（証明書ﾌｧｲﾙ名、読み込みパスワード）は<br>
     * このプロパティが明示的につけかえられるまで保持されます。<br>
     */
    public final void setStorePath(String sStoreFullPath, String sPassword) {

        // Empty strings pass this check and are stored as given.
        if( sStoreFullPath == null || sPassword == null ) {
            
            String sErrMsg
                 = this.getExceptionMessage("SSLサーバ認証用証明書ストア情報が不正です");
            throw new IllegalArgumentException(sErrMsg);
            
        }

        // 証明書のフルパスと証明書の読み込みパスワードの保持
        System.setProperty("javax.net.ssl.trustStore", sStoreFullPath );
        // Both properties are JVM-wide, so every TLS client in the process shares them, and
        // destroy removes them.
        System.setProperty("javax.net.ssl.trustStorePassword", sPassword);
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        
        StringBuffer buffer = new StringBuffer();
        buffer.append( super.toString() );
        buffer.append( " m_sSSLVersion: " );
        buffer.append( m_sSSLVersion );
        buffer.append( " m_sBasicAuthentication: " );
        // Basic credentials are masked, and "null" is appended when none are set.
        if ( m_sBasicAuthentication != null ) {
            buffer.append( "********" );
        }
        else {
            buffer.append( m_sBasicAuthentication );
        }
        
        return buffer.toString();
    }
    
}
