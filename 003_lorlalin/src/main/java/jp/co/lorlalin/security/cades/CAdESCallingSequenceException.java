/*
 * Checked exception thrown when an operation is called out of order, for example before any
 * configuration has been set.
 */
package jp.co.lorlalin.security.cades;

 /**
  * <pre>
  * 呼び出し順序エラーの例外クラス。
  * </pre>
  */
public class CAdESCallingSequenceException extends CAdESGeneralException {

    private static final long serialVersionUID = -2108517105255619933L;

    /**
     * コンストラクタ
     * @param sErrMsg エラー箇所と原因を表す文字列
     */
    public CAdESCallingSequenceException(String sErrMsg) {
        super(sErrMsg);
    }
}
