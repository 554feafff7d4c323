/*
 * Exception for problems found while verifying a PDF signature; each constructor passes its
 * message, cause, or both unchanged to PAdESException and adds no state of its own.
 */
package jp.co.lorlalin.security.pades.verify;

import jp.co.lorlalin.security.pades.PAdESException;

/**
 * <p>
 * PDF署名の検証時に問題があった場合等にスローされる例外を表す。
 * </p>
 */
public class PAdESVerifyException extends PAdESException {
  /** Serial Version UID */
  private static final long serialVersionUID = 20110707145500000L;

  /**
   * 任意のメッセージ文字列を指定して例外を生成する。
   * 
   * @param message 任意のメッセージ文字列
   */
  public PAdESVerifyException(final String message) {
    super(message);
  }

  /**
   * 任意のメッセージ文字列とラップする原因（スロー例外）を指定して例外を生成する。
   * 
   * @param message 任意のメッセージ文字列
   * @param cause ラップする原因
   */
  public PAdESVerifyException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * 原因（スロー例外）を指定して例外を生成する。
   * 
   * @param cause 原因
   */
  public PAdESVerifyException(final Throwable cause) {
    super(cause);
  }
}
