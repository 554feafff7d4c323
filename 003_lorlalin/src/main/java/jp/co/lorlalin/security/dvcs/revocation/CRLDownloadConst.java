/*
 * Error codes that the CRL downloader puts into its exceptions. Codes 1 to 7 are bad parameters,
 * the 200 range is key store failures, the 300 range is CRL parsing, writing and download
 * failures, and 9999 is the fallback used when no code is given. The private constructor keeps the
 * class from being created.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * CRLDownloaderクラスの定数クラス
 *
 */
public final class CRLDownloadConst extends DownloadConst {
    /** 格納先ディレクトリが指定されていない */
    public static final int ERR_NOCRLSTOREDIRECTORY = 1;
    /** 取得するCRL, ARLのURIの指定に誤りがある */
    public static final int GETCRLURI_PARAM_ERR = 2;
    /** IPAddressを正しい値で与えられていない and DNを正しい値で与えられていない */
    public static final int IPADDRESS_PARAM_ERR = 3;
    /** DNを正しい値で与えられていない */
    public static final int DN_PARAM_ERR = 4;
    /** proxyPortの設定値に正しくない値が入っている */
    public static final int PROXYPROT_PARAM_ERR = 5;
    /** proxyHostの設定にURLの形が入力されている */
    public static final int PROXYHOST_PARAM_ERR = 6;
    /** TimeOut値に負の値がセットされている*/
    public static final int TIMEOUT_PARAM_ERR = 7;

    /** キーストアの読み込みに失敗 */
    public static final int KEYSTORE_ERR = 201;
    /** キーストアが存在しない */
    public static final int NO_KEYSTORE = 202;
    /** キーストアのアルゴリズムが不明 */
    public static final int NO_SUCH_ALGORITHM = 203;
    /** キーストアのタイプ指定に誤り */
    public static final int KEYSTORE_CERT_ERR = 204;
    /** キーストアが読み込めない */
    public static final int KEYSTORE_LOAD_ERR = 205;
    /** キーストアがキーマネージャに登録できない */
    public static final int KEY_MANAGEMENT_ERR = 206;
    
    /** CRLの構文解析に失敗 */
    public static final int INVALID_CRL = 301;
    /** CRLの書き込みに失敗 */
    public static final int CRL_WRITE_ERR = 302;
    /** CRLのダウンロードに失敗 */
    public static final int CRL_DOWNLOAD_FAIL = 303;
    
    /**
     * This code sits in the 300 range with the CRL handling failures and has no description of its
     * own.
     */
    public static final int INVALID_URL = 304;

    /** その他のエラー（原因不明） */
    public static final int MISC_ERR = 9999;

    /**
     * private constructor
     */
    private CRLDownloadConst() {
	}
}
