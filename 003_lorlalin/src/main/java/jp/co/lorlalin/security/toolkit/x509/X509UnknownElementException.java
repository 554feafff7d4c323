/*
 * Checked exception for an unrecognized element; the TBS decoders catch it around name decoding
 * and rethrow its message as a decoding error.
 */
package jp.co.lorlalin.security.toolkit.x509;

/**
 * 不明な要素が存在する場合に発生させる例外クラス。
 */
public class X509UnknownElementException
  extends Exception {

  /**
   * デフォルトコンストラクタ
   */
  public X509UnknownElementException() {
    super();
  }

  /**
   * メッセージ付きコンストラクタ
   * @param inMsg メッセージ
   */
  public X509UnknownElementException(String inMsg) {
    super(inMsg);
  }
}
