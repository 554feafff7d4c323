/*
 * Checked exception thrown when a configuration fails the required-item checks, such as having no
 * trust anchor folder or an unsupported revocation mode.
 */
package jp.co.lorlalin.security.cades;

 /**
  * <pre>
  * ライブラリの設定エラー例外。
  *
  * 動作設定オブジェクトの設定に不正な設定をしたことにより、
  * 機能の実行ができなかった場合にスローされる例外。
  *
  * <b>［スレッドセーフ］</b>
  *   スレッドセーフである。
  * </pre>
  *
 */
public class CAdESConfigureException extends CAdESGeneralException {

    private static final long serialVersionUID = 200705131204L;

    /**
     * コンストラクタ。
     *
     * @param sErrMsg エラー箇所と原因を表す文字列
     */
    public CAdESConfigureException(final String sErrMsg) {
        super(sErrMsg);
    }

}
