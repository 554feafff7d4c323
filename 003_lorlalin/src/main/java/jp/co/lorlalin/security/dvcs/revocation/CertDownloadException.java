/*
 * Exception type for certificate download failures. Every constructor forwards to
 * DownloadException, and the two forms without an explicit code fall back to 9999, the general
 * client error code. The code, message and optional cause are all kept by the parent, so this
 * subclass adds no state of its own.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * 証明書のダウンロードに関する例外。<br>
 * <br>
 *
 */
public class CertDownloadException extends DownloadException {

    /** デフォルトのエラーコード。ClientError。*/
    private final static int DEFAULT_ERR_CODE = CertDownloadConst.MISC_ERR;

    //==============================
    // private field
    //==============================

    /** serialVersion（生成日＋６桁）。
     * 注意：本serialVersionIDは、内容（フィールドの構成等）を
     * 本Exclass同一形式で変更した場合、Client側で本Classの
     * deserializeができなくなるので注意すること。
     * しかし、その場合、同じくEnd-User-ClassのSerialIDも
     * 変更しないと末尾のDVCSExceptionの細部エラー
     * （不正なSerialIDや、分からない中身）を内包した
     * Exceptionのdeserializeができない。
     * なお、その場合変更値としては、単純に末尾を+1する。
     */
    private final static long serialVersionUID = 20091218000000L;

    //==============================
    // constructor
    //==============================

    /**
     * コンストラクタ。
     * 本Exceptionの戻り値はAP側に返すことから、
     * 戻り値は説明しやすい実装とするため、log対象の
     * Causeは受け取らない。
     * @param sMsg エラーメッセージ
     */
    public CertDownloadException(String sMsg) {
        // The forms without a code still pass DEFAULT_ERR_CODE explicitly, so the stored code
        // comes from CertDownloadConst rather than from the parent's field default.
        super(DEFAULT_ERR_CODE, sMsg);
    }

    /**
     * コンストラクタ。
     * 本Exceptionの戻り値はAP側に返すことから、
     * 戻り値は説明しやすい実装とするため、log対象の
     * Causeは受け取らない。
     * @param nErrCode エラーコード
     * @param sMsg エラーメッセージ
     */
    public CertDownloadException(final int nErrCode, String sMsg) {
        super(nErrCode, sMsg);
    }

    /**
     * コンストラクタ。
     * @param sMsg エラーメッセージ
     * @param oCause 原因例外
     */
    public CertDownloadException(String sMsg, Throwable oCause) {
        super(DEFAULT_ERR_CODE, sMsg, oCause);
    }

    /**
     * コンストラクタ。
     * @param nErrCode エラーコード
     * @param sMsg エラーメッセージ
     * @param oCause 原因例外
     */
    public CertDownloadException(final int nErrCode, String sMsg, Throwable oCause) {
        super(nErrCode, sMsg, oCause);
    }
}
