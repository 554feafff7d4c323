package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * 動作: 入力された電子署名全体に対する検証を行った結果をすべて保持する.
 *
 * 機能: 入力された電子署名全体に対する検証を行った結果をすべて保持する.
 * 
 */

public interface PAdESVerifyResult extends Serializable {
  /** 検証結果 正常. */
  public static final int RESULT_SUCCESS = 0;
  /** 検証結果 警告. */
  public static final int RESULT_WARNING = 2;
  /** 検証結果 失敗. */
  public static final int RESULT_FAILURE = 1;
  /** 検証対象の電子署名が存在しない. */
  public static final int RESULT_NO_SIGNATURE = 255;

  /**
   * 電子署名全体の検証結果を取得する.
   *
   * @return 検証結果 <br>
   * 初期値:0(RESULT_SUCCESS)
   * @see PAdESVerifyResult#RESULT_SUCCESS
   * @see PAdESVerifyResult#RESULT_WARNING
   * @see PAdESVerifyResult#RESULT_FAILURE
   * @see PAdESVerifyResult#RESULT_NO_SIGNATURE
   */
  public int getAllVerifyResult();

  /**
   * 全てのPAdESCAdESVerifyResultを取得する.
   * 
   * @return PAdESCAdESVerifyResults
   */
  public abstract PAdESCAdESVerifyResults getPAdESCAdESVerifyResults();

  /**
   * 全てのPAdESXAdESVerifyResultを取得する.
   * 
   * @return PAdESXAdESVerifyResults
   */
  public abstract PAdESXAdESVerifyResults getPAdESXAdESVerifyResults();

  /**
   * 全てのPAdESDTSVerifyResultsを取得する.
   * 
   * @return PAdESDTSVerifyResults
   */
  public abstract PAdESDTSVerifyResults getPAdESDTSVerifyResults();
  
  /**
   * LTV署名の場合、trueを返す.
   * 文書タイムスタンプの検証結果が存在する場合、またはCAdES, XAdESの検証結果の形式がLTVのものが存在する場合、LTV署名とみなす.
   * @return LTV署名の場合、true
   */
  public abstract boolean isLTV();
}
