package jp.co.lorlalin.security.dvcs.revocation;

/**
 * ダウンロード例外用エラーコード定数。<br>
 * <li>1～100まで：引数リトライ不可</li>
 * <li>201～300まで：接続情報が不正。お客様に確認。</li>
 * <li>301～9999：リトライ可能</li>
 */
class DownloadConst {

    //エラーコード定数群の重複に注意。
    /**
     * 1:ダウンロードしたものを保持するディレクトリが未存在。
     */
    protected final static int ERR_NOSTOREDIRECTORY      = 1; 
    /**
     * 2:ダウンロードURIの指定がない。<br>
     */
    protected final static int DOWNLOAD_URI_PARAM_ERR      = 2; 

    /**
     * 3:IPアドレスの指定がない。<br>
     */
    protected final static int IPADDRESS_PARAM_ERR       = 3;
    /**
     * 4:DNの指定がない。<br>
     */
    protected final static int DN_PARAM_ERR              = 4;
    /**
     * 5:プロキシ情報が設定されていない。<br>
     */
    protected final static int PROXYPROT_PARAM_ERR       = 5;
    /**
     * 6:プロキシ情報が設定されていない。<br>
     */
    protected final static int PROXYHOST_PARAM_ERR       = 6;
    /**
     * 7:コネクトタイムアウトの指定値が不正
     */
    protected final static int TIMEOUT_PARAM_ERR         = 7;


    /**
     * 201:キーストア関連で例外発生。<br>
     */
    protected final static int KEYSTORE_ERR              = 201;
    /**
     * 202:キーストアファイルが存在しない。<br>
     */
    protected final static int NO_KEYSTORE               = 202;
    /**
     * 203:指定されたアルゴリズムが存在しない。<br>
     */
    protected final static int NO_SUCH_ALGORITHM         = 203;
    /**
     * 204:キーストアの証明書エラー。<br>
     */
    protected final static int KEYSTORE_CERT_ERR         = 204;
    /**
     * 205:キーストアファイルのロードに失敗。<br>
     */
    protected final static int KEYSTORE_LOAD_ERR         = 205;
    /**
     * 206:鍵管理で例外発生。<br>
     */
    protected final static int KEY_MANAGEMENT_ERR        = 206;

    /**
     * 301:ダウンロードしたもののレスポンスが不正。<br>
     */
    protected final static int INVALID_DATA              = 301;
    /**
     * 302:ファイルが書き込めない。<br>
     */
    protected final static int DATA_WRITE_ERR            = 302;
    /**
     * 303:ダウンロードに失敗。<br>
     */
    protected final static int DATA_DOWNLOAD_FAIL        = 303;
    /**
     * 304:ダウンロードURLが不正。<br>
     */
    protected final static int INVALID_URL               = 304;
    /**
     * 9999:予期しない例外(client error)
     */
    protected final static int MISC_ERR                  = 9999;

}
