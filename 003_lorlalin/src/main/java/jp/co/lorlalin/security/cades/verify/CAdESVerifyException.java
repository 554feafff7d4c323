/*
 * Signals that verifying a signature failed; it only passes the given error message on to the
 * CAdESException constructor and adds no state of its own.
 */
package jp.co.lorlalin.security.cades.verify;

import jp.co.lorlalin.security.cades.CAdESException;

/**
 * 署名検証に失敗した場合に投げられるException.<br>
 * 
 * <br>
 * 
 */
public class CAdESVerifyException extends CAdESException {
  /**
   * デフォルトのシリアルバージョンID.
   */
  private static final long serialVersionUID = 5738372888257756631L;

  /**
   * 指定されたエラーメッセージで、本クラスの新しいインスタンスを生成します.<br>
   * 
   * @param sErrMsg エラーメッセージ
   */
  public CAdESVerifyException(String sErrMsg) {
    super(sErrMsg);
  }
}
