package jp.co.lorlalin.security.dvcs.revocation;

/**
 * 証明書ダウンロード例外用エラーコード定数。<br>
 * <li>1～100まで：引数リトライ不可</li>
 * <li>201～300まで：接続情報が不正。お客様に確認。</li>
 * <li>301～9999：リトライ可能</li>
 */
public final class CertDownloadConst extends DownloadConst {

    //エラーコード定数群の重複に注意。
    /**
     * 1:証明書を保持するディレクトリが未存在。
     */
    public final static int ERR_NOSTOREDIRECTORY      = 1; 
    /**
     * 2:証明書取得URIの指定がない。<br>
     */
    public final static int GETCERTURI_PARAM_ERR      = 2; 

    /**
     * 3:IPアドレスの指定がない。<br>
     */
    public final static int IPADDRESS_PARAM_ERR       = 3;
    /**
     * 4:DNの指定がない。<br>
     */
    public final static int DN_PARAM_ERR              = 4;
    /**
     * 5:プロキシ情報が設定されていない。<br>
     */
    public final static int PROXYPROT_PARAM_ERR       = 5;
    /**
     * 6:プロキシ情報が設定されていない。<br>
     */
    public final static int PROXYHOST_PARAM_ERR       = 6;
    /**
     * 7:コネクトタイムアウトの指定値が不正
     */
    public final static int TIMEOUT_PARAM_ERR         = 7;

    /**
     * 201:キーストア関連でエラー発生。<br>
     */
    public final static int KEYSTORE_ERR              = 201;
    /**
     * 202:キーストアファイルが存在しない。<br>
     */
    public final static int NO_KEYSTORE               = 202;
    /**
     * 203:指定されたアルゴリズムが存在しない。<br>
     */
    public final static int NO_SUCH_ALGORITHM         = 203;
    /**
     * 204:キーストアの証明書エラー。<br>
     */
    public final static int KEYSTORE_CERT_ERR         = 204;
    /**
     * 205:キーストアファイルのロードに失敗。<br>
     */
    public final static int KEYSTORE_LOAD_ERR         = 205;
    /**
     * 206:鍵管理でエラー発生。<br>
     */
    public final static int KEY_MANAGEMENT_ERR        = 206;

    /**
     * 301:証明書取得URLレスポンスが不正。<br>
     */
    public final static int INVALID_CERT              = 301;
    /**
     * 302:ファイルが書き込めない。<br>
     */
    public final static int CERT_WRITE_ERR            = 302;
    /**
     * 303:証明書ダウンロードに失敗。<br>
     */
    public final static int CERT_DOWNLOAD_FAIL        = 303;
    /**
     * 304:証明書ダウンロードURLが不正。<br>
     */
    public final static int INVALID_URL               = 304;
    /**
     * 9999:予期しない例外(client error)
     */
    public final static int MISC_ERR                  = 9999;

    /**
     * コンストラクタ。<br>
     * 本クラスは定数クラスのため、新規オブジェクトは生成させないようにする。
     */
    private CertDownloadConst() {
        //デフォルトコンストラクタを呼び出す。
        super();
    }
}
