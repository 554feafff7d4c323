/*
 * Checked exception for download failures that carries an integer error code beside the message
 * and cause. The code defaults to 9999 and is changed only by the constructors that take a code,
 * through setErrCode. getMessage joins the exception's own message with its cause's message,
 * getOriginalMessage returns the own message alone, and toString combines the class name, the
 * joined message and the code.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * ダウンロードに関する例外。<br>
 * 注：本Exceptionは人間に分かりやすくするため、ダウンロードコンポーネントの
 * 各種Exception部生成時の
 * メッセージには、Exception先頭を表す番号と共に、
 * 可能な限りのダウンロードコンポーネント部のクラスのメソッド名を入れる。<br>
 *
 *
 */
public class DownloadException extends Exception {

    /** メッセージがない場合の文字列。*/
    private final static String STR_NULL  = "null";
    /**  コロン文字(":")*/
    private final static String STR_COLON = ":";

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
    private final static long serialVersionUID = 20100119000000L;


    /** エラーコード。デフォルトはClientError。*/
    private int m_nErrCode = DownloadConst.MISC_ERR;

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
    public DownloadException(String sMsg) {
        super(sMsg);
    }

    /**
     * コンストラクタ。
     * 本Exceptionの戻り値はAP側に返すことから、
     * 戻り値は説明しやすい実装とするため、log対象の
     * Causeは受け取らない。
     * @param nErrCode エラーコード
     * @param sMsg エラーメッセージ
     */
    public DownloadException(final int nErrCode, String sMsg) {
        super(sMsg);
        this.setErrCode(nErrCode);
    }
    /**
     * コンストラクタ。
     * @param sMsg エラーメッセージ
     * @param oCause 原因例外
     */
    public DownloadException(String sMsg, Throwable oCause) {
        super(sMsg);
        // The cause is set through initCause rather than a cause-taking super constructor; once
        // set, a later initCause call on this instance throws IllegalStateException.
        this.initCause(oCause);
    }

    /**
     * コンストラクタ。
     * @param nErrCode エラーコード
     * @param sMsg エラーメッセージ
     * @param oCause 原因例外
     */
    public DownloadException(final int nErrCode, String sMsg, Throwable oCause) {
        super(sMsg);
        this.setErrCode(nErrCode);
        this.initCause(oCause);
    }

    //===============================================
    // public methods
    //===============================================

    /**
     * 本例外のエラーコードを取得。
     * @return エラーコード
     */
    final public int getErrCode() {
        return this.m_nErrCode;
    }

    /**
     * {@inheritDoc}<br>
     * 例外からのメッセージ取得。Causeとのネストを組み立てる。
     */
    @Override
    final public String getMessage() {
        final String sMsg  = super.getMessage();
        String sCauseMsg   = null;

        // Null is returned only when both the own message and the cause are missing.
        if (null == sMsg && null == this.getCause()) {
            return null;
        }
        final StringBuilder oBuild = new StringBuilder();
        // A null own message is appended by StringBuilder as the text null.
        oBuild.append(sMsg);

        // A missing own message, or one equal to null in any case, is followed by a colon.
        // Example: own null with cause message timeout gives null:timeout, while own E1 with cause
        // message timeout gives E1timeout with no separator.
        if (null == sMsg || STR_NULL.equalsIgnoreCase(sMsg)) {
            //本例外のメッセージがセットされていない場合コロンを入れる。
            oBuild.append(STR_COLON);
        }
        //原因例外のメッセージ
        if (null != this.getCause()) {
            // When the cause is itself a DownloadException, its getMessage folds in its own cause
            // chain recursively; a null cause message appends the text null.
            sCauseMsg = this.getCause().getMessage();
            oBuild.append(sCauseMsg);
        }
        return oBuild.toString();
    }

    /**
     * getMessage()のオーバーライドではなく、
     * 本クラスにセットされた（ネストを付加しない）、
     * オリジナルのメッセージをゲットする。
     * @return エラー時のメッセージ。Exception先頭の番号と共に、
     * 可能な限りのクラスのメソッド名を含む。
     */
    final public String getOriginalMessage() {
        return super.getMessage();
    }

    //===============================================
    // protected method
    //===============================================
    /**
     * エラーコードセット。本メソッドは、初回の
     * 使用時以外を想定する。エラーコードは本Classの
     * メンバ変数として保持するため、新規に生成すべき。
     * @param nCode エラーコード
     */
    final protected void setErrCode(final int nCode) {
        // Final and protected, so subclasses can assign the code but cannot redefine how it is
        // stored.
        this.m_nErrCode = nCode;
    }

    //===============================================
    // Object override method
    //===============================================
    /**
     * Exceptionメッセージ取得
     */
    @Override
    final public String toString() {
        final StringBuilder buffer = new StringBuilder();

        final String sFullName = this.getClass().getName();
        //例外本体のクラス名のセット
        buffer.append(sFullName);
        // Example: code 303 with message E gives the class name followed by ": E(ErrCode=303)"; a
        // null getMessage result appears as null.
        buffer.append(": ").append(this.getMessage());
        //コードのセット
        buffer.append("(ErrCode=").append(this.getErrCode()).append(")");

        return buffer.toString();
    }

}
