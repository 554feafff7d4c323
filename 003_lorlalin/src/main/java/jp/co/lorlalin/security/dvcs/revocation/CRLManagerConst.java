package jp.co.lorlalin.security.dvcs.revocation;

/**
 * CRLManagerクラスの定数クラス
 *
 */
public final class CRLManagerConst {
    /** 格納先ディレクトリが指定されていない */
    public static final int ERR_NOCRLSTOREDIRECTORY = 1;
    /** 信用ストアのディレクトリが指定されていない */
    public static final int ERR_NOTRUSTSTOREDIRECTORY = 2;
    /** 引数トラストアンカが指定されていない */
    public static final int CERTS_PARAM_ERR = 3;
    /** モード値が不正 */
    public static final int REGIST_MODE_ERR = 4;
    /** モード値が不正 */
    public static final int REVOCATION_CHECK_MODE_ERR = 5;

    /** CA証明書の読み込みに失敗 */
    public static final int CERT_READ_ERR = 103;
    
    /** CRLの読み込みに失敗 */
    public static final int CRL_READ_ERR = 201;
    /** バリデーションで使用できるCRLがディレクトリ内に存在しない */
    public static final int CRL_NOEXIST = 204;
    /**  CRLの検索に失敗 */
    public static final int CRL_FIND_ERR = 205;
    /** 不正なCRL */
    public static final int INVALID_CRL = 206;
    
    /** その他のエラー（原因不明） */
    public static final int MISC_ERR = 9999;
    
    /**
     * private constructor
     */
    private CRLManagerConst() {
	}
    
}
