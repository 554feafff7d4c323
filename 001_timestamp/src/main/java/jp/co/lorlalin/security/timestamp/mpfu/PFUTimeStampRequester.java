package jp.co.lorlalin.security.timestamp.mpfu;

import java.io.IOException;

/**
 *  PFU ts-libを使用したTSA通信機能を提供するラッパークラス<br>
 *  <p>
 *  
 *  
 *  
 *  
 */
public final class PFUTimeStampRequester {

    /**
     * Set once in the constructor. Every public method delegates to it, and destroy clears it, so
     * the delegating methods cannot be used after destroy.
     */
    private com.fujitsu.pfu.tslib.TSHttp m_oInstance = null;

    /**
     * コンストラクタ
     * 
     * @param sTSAUrl TSAのURL。正しい形式のURLでない場合は例外<br>
     *            例：http://example.com/axis/services/TimestampWS
     *                if (sTSAUrl == null) if (sTSAUrl.length() == 0)
     *@exception IllegalArgumentException
     */
    public PFUTimeStampRequester(String sTSAUrl) {

        // The URL is passed on as given; no check is made here.
        this.setInstance(
            new com.fujitsu.pfu.tslib.TSHttp(sTSAUrl));
    }

    /**
     * ユーザー認証するメソッド
     * 
     * @param sUserId 認証用ユーザーID
     * @param sPasswd 認証用ユーザーパスワード
     * @exception IOException
     *                if (ユーザーID or パスワードのフォーマットが不正な場合)
     *                if (ユーザーID or パスワードの認証に失敗)
     *                if (認証処理中にファイル入出力エラー)
     */
    public void login(String sUserId, String sPasswd) throws IOException {

        this.getInstance().login(sUserId, sPasswd);
    }

    /**
     * ユーザー認証を解除するメソッド
     * 
     * @exception IOException
     */
    public void logout() throws IOException {

        this.getInstance().logout();
    }

    /**
     * タイムスタンプを取得するメソッド
     * 
     * @param bRequest タイムスタンプ要求byte配列
     * @return TSAから返送されたタイムスタンプを返します。
     *         タイムアウト、想定外のHTTPヘッダ（Content-Type等）、PDU通信エラー
     *         などの場合は例外とします。
     * @exception IOException
     */
    public byte[] getTimeStamp(byte[] bRequest) throws IOException {

        byte[] bTimeStamp = null;

        // The request bytes go to the library as they are, and its reply is returned without
        // further checks.
        bTimeStamp = this.getInstance().ts_request(bRequest);

        return bTimeStamp;
    }

    /**
     * タイムスタンプの受領確認を送信するメソッド
     * 
     * @return 受領確認で取得した値を返します。
     * @exception IOException
     */
    public int sendReceiptResponse() throws IOException {

        //受領確認用。 利用契約ごとの年間利用回数を返す。
        int[] nLicense = new int[1];
        // The library writes its result into the first element, so this one-element array works as
        // an out parameter.
        this.getInstance().confirm(nLicense);

        return nLicense[0];
    }

    /**
     * メンバ変数「ts-lib」インスタンスを取得します。
     * 
     * @return ts-libインスタンスを返します。
     */
    private com.fujitsu.pfu.tslib.TSHttp getInstance() {
        return m_oInstance;
    }

    /**
     * メンバ変数「ts-lib」インスタンスを設定します。
     * 
     * @param oInstance ts-lib
     */
    private void setInstance(com.fujitsu.pfu.tslib.TSHttp oInstance) {
        this.m_oInstance = oInstance;
    }

    /**
     * プロキシを設定するメソッド
     * 
     * @param sHost 　プロキシホスト名 or IP
     * @param nPort プロキシポート番号
     */
    public void setProxy(String sHost, int nPort) {

        this.getInstance().setproxy(sHost, nPort);
    }

    /**
     * プロキシを設定するメソッド
     * 
     * @param sHost 　プロキシホスト名 or IP
     * @param nPort プロキシポート番号
     * @param sID 認証用プロキシユーザーID
     * @param sPassword 認証用プロキシユーザーパスワード
     */
    public void setProxy(String sHost, int nPort, String sID, String sPassword) {

        this.getInstance().setproxy(sHost, nPort, sID, sPassword);
    }

    /**
     * タイムアウト時間をミリ秒単位で設定するメソッド
     * 
     * @param nMillis ミリ秒
     */
    public void setTimeoutMillis(int nMillis) {

        // One value serves as both the connect timeout and the read timeout.
        this.getInstance().setConnectTimeout(nMillis);
        this.getInstance().setSoTimeout(nMillis);
    }

    /**
     * オブジェクトを破棄するメソッド
     */
    public void destroy() {

        // Only drops the reference; nothing on the instance is closed or logged out.
        if (m_oInstance != null) {
            m_oInstance = null;
        }
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {

        if (m_oInstance != null) {
            m_oInstance = null;
        }

        super.finalize();

    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "[PFUTimeStampRequester:" );
        buffer.append( " m_oInstance: " );
        buffer.append( m_oInstance );
        buffer.append( "]" );

        return buffer.toString();
    }

}
