/*
 * Checked exception raised when no file name can be decided; each constructor passes its message
 * and cause straight to Exception.
 */
package jp.co.lorlalin.security.dvcs.revocation;

/**
 * <p>クラス名：FileNameDeciderException</p>
 * <p>処理概要：ファイル名を決定出来ない場合の例外。</p>
 */
public class FileNameDeciderException extends Exception {

    /**
     * Fixed serialization identifier; changing it makes previously serialized instances unreadable
     * by this class.
     */
    private static final long serialVersionUID = 20100101000000L;

    /**
     * <p>説明 : 例外コンストラクタ</p>
     * @param sMessage エラーメッセージ
     */
    public FileNameDeciderException(String sMessage) {
        super(sMessage);
    }

    /**
     * <p>説明 : 例外コンストラクタ</p>
     * @param sMessage エラーメッセージ
     * @param e 元例外
     */
    public FileNameDeciderException(String sMessage, Throwable e) {
        super(sMessage, e);
    }

    /**
     * <p>説明 : 例外コンストラクタ</p>
     * @param e 元例外
     */
    public FileNameDeciderException(Throwable e) {
        super(e);
    }

}
