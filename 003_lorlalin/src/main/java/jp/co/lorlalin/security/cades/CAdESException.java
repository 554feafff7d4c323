/*
 * Root checked exception of the library; it carries only a message string, which is passed
 * unchanged to Exception.
 */
package jp.co.lorlalin.security.cades;

 /**
  * CAdESライブラリの例外クラス。
  */
public class CAdESException extends Exception {

    private static final long serialVersionUID = 5188091522930943091L;

    /**
     * コンストラクタ
     * @param sErrMsg エラー箇所と原因を表す文字列
     */
    public CAdESException(String sErrMsg) {
        super(sErrMsg);
    }
}
