/*
 * Checked exception for failures in the syntax validation of CMS signed data; it carries only a
 * message.
 */
package jp.co.lorlalin.security.cades;

 /**
 * <pre>
 * 構文検証エラーの例外クラス
 *
 * <b>［スレッドセーフ］</b>
 * 　スレッドセーフである。
 * </pre>
 */
public class CAdESValidateException extends CAdESGeneralException {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     * @param sErrMsg エラーメッセージ
     */
    public CAdESValidateException(String sErrMsg) {
        super(sErrMsg);
    }

}
