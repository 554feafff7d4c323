/*
 * Checked exception thrown when an argument such as signed data, a validation date or a
 * configuration is null or otherwise rejected.
 */
package jp.co.lorlalin.security.cades;

 /**
  * <pre>
  * 不正パラメータ指定の例外クラス
  * 
  * 主に以下が対象となる。
  * ・不正なパラメータ（前提条件）が指定された場合
  * ・必須の設定が不足する場合
  * 
  * <b>［スレッドセーフ］</b>
  *   スレッドセーフである。
  * </pre>
  * 
 */
public class CAdESParameterException extends CAdESGeneralException  {

    private static final long serialVersionUID = 5753288453043655930L;

    /**
     * コンストラクタ
     * @param sErrMsg エラー箇所と原因を表す文字列
     */
    public CAdESParameterException(String sErrMsg) {
        super(sErrMsg);
    }
}
