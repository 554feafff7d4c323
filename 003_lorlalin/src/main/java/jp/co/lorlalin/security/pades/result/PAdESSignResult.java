package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.cades.result.GenerateResults;
import jp.co.lorlalin.security.cades.result.VerifyResults;

/**
 * PAdESライブラリAPIを呼び出した結果取得クラス. <br>
 * <br>
 * 機能: PAdESライブラリAPIを呼び出した結果を保持する。また、API呼び出した際の成否やその理由も保持する。<br>
 * 
 */
public interface PAdESSignResult extends Serializable {
  /** ステータス:成功 */
  public static final int STATUS_SUCCESS = 0;
  /** ステータス:失敗 */
  public static final int STATUS_FAILURE = 3;
  /** 理由:エラーなし */
  public static final int REASON_NO_ERROR = 0;
  /** 理由:入力データが非対応 */
  public static final int REASON_FAIL_UNSUPPORTED_DATA = 1;
  /** 理由:署名対象PDFデータ生成失敗 */
  public static final int REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE = 2;
  /** 理由:ES-BES署名失敗 */
  public static final int REASON_FAIL_SIGN_ES_BES = 3;
  /** 理由:ES-BES署名検証失敗 */
  public static final int REASON_FAIL_VERIFY_ES_BES = 4;
  /** 理由:ES-T生成失敗 */
  public static final int REASON_FAIL_GENERATE_ES_T = 5;
  /** 理由:PDFの署名領域更新失敗 */
  public static final int REASON_FAIL_UPDATE_SIGNATURE = 6;
  /** 理由:ES型のCAdESまたはタイムスタンプトークンが、事前に指定した領域より大きい。 */
  public static final int REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE = 10;

  /**
   * 実行結果のステータスを取得する.
   *
   * @return ステータス<br> デフォルト:0(STATUS_SUCCESS)
   * @see #STATUS_SUCCESS
   * @see #STATUS_FAILURE
   */
  public abstract int getStatus();

  /**
   * getStatusメソッドがSTATUS_FAILUREのときの理由を取得する.
   *
   * @return 理由<br> デフォルト:0(REASON_NO_ERROR)
   * @see #REASON_NO_ERROR
   * @see #REASON_FAIL_UNSUPPORTED_DATA
   * @see #REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE
   * @see #REASON_FAIL_SIGN_ES_BES
   * @see #REASON_FAIL_VERIFY_ES_BES
   * @see #REASON_FAIL_GENERATE_ES_T
   * @see #REASON_FAIL_UPDATE_SIGNATURE
   * @see #REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE
   */
  public abstract int getFailureReason();

  /**
   * 更新されたPDFデータを取得する.
   *
   * @return 更新後のPDFデータ
   */
  public abstract byte[] getEncodedData();

  /**
   * CAdES拡張ライブラリにて生成したCAdES結果情報を取得する.
   *
   * @return CAdESの結果情報（主にCAdESGenerateResult情報）
   */
  public abstract GenerateResults getCAdESGenerateResults();

  /**
   * CAdES拡張ライブラリにて生成したCAdES結果情報を取得する.
   *
   * @return CAdESの結果情報（主にCAdESVerifyResult情報）
   */
  public abstract VerifyResults getCAdESVerifyResults();

  /**
   * 署名処理において、CMS領域をPDFに書き込むのに必要なバイトスロットを差し替えて再署名したかどうかを返却する.
   *
   * @return true:新たなスロットを使う
   */
  public abstract boolean wasRetrySigning();
}
