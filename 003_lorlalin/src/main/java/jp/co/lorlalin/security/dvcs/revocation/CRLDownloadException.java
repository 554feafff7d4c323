/*
 * Exception thrown by the CRL downloader. It carries an error code from CRLDownloadConst and,
 * optionally, a cause. The constructors without a code fill in MISC_ERR, 9999, and the rest pass
 * everything to DownloadException.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * CRLDownloaderで発生する例外
 *
 */
public class CRLDownloadException extends DownloadException {
	/** 最上位クラスのシリアルID */
	private static final long serialVersionUID = 8541777891182081956L;
	
    /** デフォルトのエラーコード */
    private static final int DEFAULT_ERR_CODE = CRLDownloadConst.MISC_ERR;
	
    /**
     * デフォルトのエラーコードを持つクラスを生成する。<br>
     * エラーコードは、{@link CRLDownloadConst#MISC_ERR}が設定される。
     * @param message 例外メッセージ
     */
	public CRLDownloadException(String message) {
		// With no code supplied, the code becomes CRLDownloadConst.MISC_ERR, which is 9999.
		super(DEFAULT_ERR_CODE, message);
	}
	
	/**
	 *  エラーコード付きのクラスを生成する。
	 * @param code  エラーコード
	 * @param message 例外メッセージ
	 */
	public CRLDownloadException(int code, String message) {
		super(code, message);
	}
	
	/**
     * デフォルトのエラーコードを持ち、原因の例外を持つクラスを生成する。<br>
     * エラーコードは、{@link CRLDownloadConst#MISC_ERR}が設定される。
	 * @param message 例外メッセージ
	 * @param oCause 原因の例外
	 */
	public CRLDownloadException(String message, Throwable oCause) {
		// The same 9999 default applies, and the cause is kept for chained reporting.
		super(DEFAULT_ERR_CODE, message, oCause);
	}
	
	/**
	 * エラーコード付きで、原因の例外を持つクラスを生成する。<br>
	 * @param code エラーコード
	 * @param message 例外メッセージ
	 * @param oCause 原因の例外
	 */
	public CRLDownloadException(int code, String message, Throwable oCause) {
		super(code, message, oCause);
	}
}
