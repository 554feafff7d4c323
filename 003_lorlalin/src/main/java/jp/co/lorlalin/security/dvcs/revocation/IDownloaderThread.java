package jp.co.lorlalin.security.dvcs.revocation;

import java.util.ArrayList;

/**
 * <p>インターフェース : IDownloaderThread</p>
 * <p>処理概要 : ダウンローダースレッドのインターフェース</p>
 * @param <DownloadedInfo> 送信URL(String、ArrayList<String>等)
 */
interface IDownloaderThread<DownloadedInfo> extends Runnable {

    /**
     * LDAPプロトコル
     */
    String PROTOCOL_LDAP = "ldap://";

    /**
     * httpsプロトコル
     */
    String PROTOCOL_HTTPS = "https://";

    /**
     * httpプロトコル
     */
    String PROTOCOL_HTTP = "http://";

    /**
     * <p>説明 : プロクシホストアドレスを設定する</p>
     * @param sProxyHost プロクシホストアドレス
     */
    void setProxyHost(String sProxyHost);

    /**
     * <p>説明 : プロクシポートを設定する</p>
     * @param nProxyPort プロクシポート
     */
    void setProxyPort(int nProxyPort);

    /**
     * <p>説明 : SSL認証用のトラストストアを設定する</p>
     * @param sTrustStoreFile 認証用のトラストストア
     */
    void setTrustStoreFile(String sTrustStoreFile);

    /**
     * <p>説明 : SSL認証用のトラストストアパスワードを設定する</p>
     * @param sTrustStorePassword 認証用のトラストストアパスワード
     */
    void setTrustStorePassword(String sTrustStorePassword);

    /**
     * <p>説明 : プロキシ認証情報設定</p>
     * @param sUser プロクシユーザのログインID
     * @param sPIN プロクシユーザのPIN
     * @param sDomain プロクシユーザのドメインID
     */
    void setProxyAuth(String sUser, String sPIN, String sDomain);


    /**
     * <p>説明 : タイムアウトの設定</p>
     * @param nTimeout タイムアウト
     */
    void setTimeout(int nTimeout);

    /**
     * <p>説明 : ダウンロード・データを取得する</p>
     *            ダウンロードでエラーが発生しても実行される (ダウンロードでエラーの場合は、空のArrayListが返る)
     * @return ダウンロードしたデータ(その時点でダウンロード済みである分のもの。)
     */
    ArrayList<byte[]> getDownloadedData();

    /**
     * <p>説明 : 処理を実行する。</p>
     */
    @Override
    void run();

    /**
     * <p>説明 : ダウンロード情報を取得する</p>
     * @return DownloadedInfo ダウンロード済み情報
     */
    DownloadedInfo getDownloadedInfo();

    /**
     * <p>説明 : ダウンロード時のDownloadException取得する(スレッドが内部的に起こすエラーはこちらに戻す)</p>
     *            エラーが無かった場合はnullが返る
     * @return ダウンロード時のDownloadExeption
     */
    DownloadException getDownloadException();

    /**
     * <p>説明 : 処理中エラーとなったExceptionを取得する</p>
     *            エラーが無かった場合はnullが返る
     * @return 致命的エラーのException
     */
    DownloadException getFatalDownloadException();

}
