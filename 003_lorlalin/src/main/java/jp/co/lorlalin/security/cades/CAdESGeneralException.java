/*
 * Common parent of the library's specific exceptions, so callers can catch call-order, parameter,
 * configuration and validation failures as one type.
 */
package jp.co.lorlalin.security.cades;

 /**
  * CAdESライブラリの汎用例外クラス。
  */
public class CAdESGeneralException extends CAdESException {

    private static final long serialVersionUID = -218690845149154650L;

    /**
     * コンストラクタ
     * @param sErrMsg エラー箇所と原因を表す文字列
     */
    public CAdESGeneralException(String sErrMsg) {
        super(sErrMsg);
    }
}
