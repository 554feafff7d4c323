/*
 * Base for the per-level PAdES verifiers, holding the data they share: the document, the
 * configuration, the verification time stored in UTC, the result object and the validation data
 * gatherer. The constructor fills the first three after rejecting nulls. The result and the
 * gatherer stay null until a subclass calls setResult and setValidationDataGather. Subclasses
 * supply isSuccess, isWarning and isFailure, which log uses to name a status, and toStringSub,
 * which toString appends after the common fields.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResultImpl;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdES署名検証機能を提供する各レベルVerifierの抽象クラス。<br />
 * 検証対象文書、構成データ、検証日時、検証結果等の共通データを保持する。
 * 
 */
public abstract class AbstractPAdESVerifierCore {

  /** 固定文字列 */
  private static final String ERRMSG_01 = "PAdES署名検証に必要な要素がnullです";

  /** ログメッセージ 成功 */
  static final String LOGMSG_SUCCESS = "成功";

  /** ログメッセージ 失敗 */
  static final String LOGMSG_FAILURE = "失敗";

  /** ログメッセージ 警告付き成功 */
  static final String LOGMSG_WARNING = "警告付き成功";

  /** 検証対象のPDFDocument全体を表す */
  private PAdESDocument m_oDoc;

  /** フレームワークへの設定データを保持する */
  private PAdESConfiguration m_oConfig;

  /** 検証日時を表すCalendarクラスのインスタンスデータ */
  private Calendar m_oVerifyDate;

  /** 検証結果を格納するPAdESVerifyResultImplのデータ */
  private PAdESVerifyResultImpl m_oResult;

  /**
   * 検証データ収集用クラス<br />
   * {@link #setValidationDataGather(ValidationDataGather)}で設定し、
   * {@link #getValidationDataGather()}で取得する。
   */
  private ValidationDataGather m_oValidationDataGather;

  /**
   * <p>
   * 本クラスに対して必要となる情報を設定し、インスタンスを構築する。<br />
   * 検証処理に必要な検証日時については、UTCでない場合はUTCに変換してセットする。<br />
   * </p>
   * 
   * @param oDoc PDF Documentクラスのデータ
   * @param oConfig 構成データクラス
   * @param oVerifyDate 検証時間データ
   * @throws PAdESParameterException 各パラメータがnullの場合
   */
  AbstractPAdESVerifierCore(final PAdESDocument oDoc, final PAdESConfiguration oConfig, final Calendar oVerifyDate)
      throws PAdESParameterException {
    // All three are required and checked together, so the message does not say which one was null.
    if ((null == oDoc) || (null == oConfig) || (null == oVerifyDate)) {
      final PAdESParameterException e = new PAdESParameterException(ERRMSG_01);
      PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
      throw e;
    }

    // These setters are final, so no subclass override can run here before the subclass
    // constructor has.
    this.setDocument(oDoc);
    this.setConfiguration(oConfig);

    // When the zone is already UTC the caller's Calendar object itself is kept, so later changes
    // the caller makes to it are seen here.
    Calendar oCal = oVerifyDate;
    // Only the zone ID is compared, ignoring case; a zone such as GMT with the same offset but a
    // different ID is still converted.
    if (!oVerifyDate.getTimeZone().getID().equalsIgnoreCase("UTC")) {
      oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      // The copy keeps the same instant and changes only the zone. Example: 09:00 in Asia/Tokyo
      // becomes 00:00 in UTC.
      oCal.setTimeInMillis(oVerifyDate.getTimeInMillis());
    }
    this.setVerifyDate(oCal);
  }

  /**
   * <p>
   * 当クラスの内部情報を<br />
   * ("[" + クラス名 + ":" + 改行文字... + getXXX()の情報... + toStringSub() + "]")<br />
   * の形式文字列で返す。
   * </p>
   * 
   * @return 上記形式文字列
   */
  @Override
  public final String toString() {
    final StringBuilder buffer = new StringBuilder();
    // Line separator of the running platform.
    final String sCRLF = System.getProperty("line.separator");

    buffer.append("[").append(getClass().getSimpleName()).append(":");
    buffer.append(sCRLF);

    // 機能提供クラスの情報
    buffer.append(" m_oDoc: ").append(this.getDocument());
    buffer.append(" m_oConfig: ").append(this.getConfiguration());
    buffer.append(" m_oVerifyDate: ").append(this.getVerifyDate());
    // StringBuilder.append writes null for a result or gatherer that was never set.
    buffer.append(" m_oResult: ").append(this.getResult());
    buffer.append(" m_oValidationDataGather: ").append(this.getValidationDataGather());
    buffer.append(sCRLF);

    // Subclass fields come after the common ones and before the closing bracket.
    this.toStringSub(buffer);

    buffer.append("]");

    return buffer.toString();
  }

  /**
   * <p>
   * PDF署名情報を保持するPDF Documentクラスのデータを返す。<br />
   * </p>
   * <br />
   * 
   * @return メンバー変数m_oDoc
   */
  final PAdESDocument getDocument() {
    return m_oDoc;
  }

  /**
   * <p>
   * フレームワークへの設定データを保持する構成データクラスのデータを返す。<br />
   * </p>
   * <br />
   * 
   * @return メンバー変数m_oConfig
   */
  final PAdESConfiguration getConfiguration() {
    return m_oConfig;
  }

  /**
   * <p>
   * 検証日時を表す日時のインスタンスデータを返す。
   * </p>
   * <br />
   * 
   * @return メンバー変数m_oVerifyDate
   */
  final Calendar getVerifyDate() {
    return m_oVerifyDate;
  }
  
  /**
   * <p>
   * 検証データ収集用クラス(ValidationDataGatherクラス)を返す。<br />
   * 詳細は {@link #m_oValidationDataGather} を参照すること。
   * </p>
   * 
   *  @return メンバー変数m_oValidationDataGather
   */
  final ValidationDataGather getValidationDataGather() {
    return m_oValidationDataGather;
  }

  /**
   * <p>
   * 検証結果を保持するPAdESVerifyResultImplのインスタンスデータを返す。
   * </p>
   * <br />
   * 
   * @return メンバー変数m_oResult
   */
  final PAdESVerifyResultImpl getResult() {
    return m_oResult;
  }

  /**
   * 判定結果値（成功／警告／失敗）を判定して boolean値で返却する(判定結果値：成功の場合)。
   * 
   * @param nStatus 判定対象の判定結果値
   * @return boolean値(成功:<code>true</code>／警告／失敗:<code>false</code>)
   */
  abstract boolean isSuccess(int nStatus);

  /**
   * 判定結果値（成功／警告／失敗）を判定して boolean値で返却する(判定結果値：警告の場合)。
   * 
   * @param nStatus 判定対象の判定結果値
   * @return boolean値(警告:<code>true</code>／成功／失敗:<code>false</code>)
   */
  abstract boolean isWarning(int nStatus);

  /**
   * 判定結果値（成功／警告／失敗）を判定して boolean値で返却する(判定結果値：失敗の場合)。
   * 
   * @param nStatus 判定対象の判定結果値
   * @return boolean値(失敗:<code>true</code>／成功／警告:<code>false</code>)
   */
  abstract boolean isFailure(int nStatus);

  /**
   * <p>
   * FINERレベルの独自Loggerで所定の形式のログを出力する。
   * </p>
   * <p>
   * 引数で入力された結果値とそのログメッセージを基にログを出力する。<br />
   * isSuccess/isWarning/isFailureを利用して結果が成功／警告／失敗の内の何であるかも判別して出力する。
   * いずれでもない場合は結果値を16進数で出力する。
   * </p>
   * 
   * @param sMsg 各検証の名前を表す文字列
   * @param nStatus 各検証の判定結果値
   */
  final void log(final String sMsg, final int nStatus) {
    // When FINER logging is off nothing is built and none of the status predicates is called.
    if (PAdESUtil.IS_LOGGABLE_FINER) {
      String sStatus = null;

      // The first matching predicate wins, so if a status value satisfied more than one, success
      // outranks warning and warning outranks failure.
      if (this.isSuccess(nStatus)) {
        sStatus = LOGMSG_SUCCESS;
      }
      else if (this.isWarning(nStatus)) {
        sStatus = LOGMSG_WARNING;
      }
      else if (this.isFailure(nStatus)) {
        sStatus = LOGMSG_FAILURE;
      }
      else {
        // Integer.toHexString gives lower-case digits without padding: 255 becomes 0xff, and a
        // negative value prints all eight two's-complement digits, -1 becoming 0xffffffff.
        sStatus = new StringBuilder("0x").append(Integer.toHexString(nStatus)).toString();
      }

      // sStatus goes in as the log record's parameter; it is not concatenated into sMsg.
      PAdESLogManager.getLogger().log(Level.FINER, sMsg, sStatus);
    }
  }

  /**
   * <p>
   * PDF Documentクラスのデータをセットする。
   * </p>
   * <br />
   * 
   * @param oDoc PDF Documentクラスのデータ
   */
  final void setDocument(final PAdESDocument oDoc) {
    this.m_oDoc = oDoc;
  }

  /**
   * <p>
   * 構成データクラスのデータをセットする。
   * </p>
   * <br />
   * 
   * @param oConfig 構成データクラスのデータ
   */
  final void setConfiguration(final PAdESConfiguration oConfig) {
    this.m_oConfig = oConfig;
  }

  /**
   * <p>
   * 検証時間のデータをセットする。
   * </p>
   * <br />
   * 
   * @param oVerifyDate 検証時間のデータ
   */
  final void setVerifyDate(final Calendar oVerifyDate) {
    this.m_oVerifyDate = oVerifyDate;
  }

  /**
   * <p>
   * 検証データ収集用クラス(ValidationDataGatherクラス)をセットする。
   * </p>
   * 
   * @param oGather ValidationDataGatherクラスのデータ
   */
  final void setValidationDataGather(final ValidationDataGather oGather) {
    // The constructor never sets this, so getValidationDataGather returns null until it is called.
    this.m_oValidationDataGather = oGather;
  }
  /**
   * <p>
   * 検証結果のインスタンスをセットする。
   * </p>
   * <br />
   * 
   * @param oResult 検証結果データ
   */
  final void setResult(final PAdESVerifyResultImpl oResult) {
    // The constructor never sets this, so getResult returns null until it is called.
    this.m_oResult = oResult;
  }

  /**
   * <p>
   * サブクラスで個別に保持しているデータを文字列表現して、
   * 引数の文字列連結バッファに追加するためのメソッドである。
   * </p>
   * <p>
   * ("[" + クラス名 + ":" + 改行文字... + getXXX()の情報... + toStringSub() + "]")<br />
   * の toStringSub() の部分に相当する文字列を作成する。
   * </p>
   * 
   * @param buffer 文字列連結バッファ
   */
  abstract void toStringSub(final StringBuilder buffer);
}
