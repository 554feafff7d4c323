/*
 * Decodes a CMS time-stamp token from bytes, adds certificates or CRLs that the token does not
 * already hold, and re-encodes it. Both public methods run the same steps in order: check the
 * token bytes, check the list, decode through createTimeStampToken, add the missing entries, then
 * encode through getUpdateTimeStampToken. Library failures and element-type failures are logged at
 * WARNING, wrapped with initCause into a CAdESTimeStampException, logged again at SEVERE and
 * rethrown. Bad parameters are rejected as CAdESParameterException before any decoding is done. No
 * state is kept between calls.
 */
package jp.co.lorlalin.security.cades.timestamp;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TSCallingSequenceException;
import jp.co.melco.tslib.TSDecodingException;
import jp.co.melco.tslib.TSEncodingException;
import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TSInvalidParameterException;
import jp.co.melco.tslib.TSUnsupportedAlgorithmException;
import jp.co.melco.tslib.TSUnsupportedDataException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 * CAdESのタイムスタンプ検証データオブジェクトの更新クラスです。
 *
 */
public final class CAdESTimeStampValidationDataUpdator {
  /** エラーメッセージ(TimeStampTokenデータチェックのエラーメッセージ) */
  private static final String ERR_MSG_001 = "TimeStampTokenデータが不正です";

  /** エラーメッセージ(TimeStampTokenへの証明書データ追加失敗のエラーメッセージ) */
  private static final String ERR_MSG_002 = "TimeStampTokenへの証明書データ追加に失敗しました";

  /** エラーメッセージ(証明書リストのチェックエラーメッセージ) */
  private static final String ERR_MSG_003 = "証明書データが不正です";

  /** エラーメッセージ(CRLリストのチェックエラーメッセージ) */
  private static final String ERR_MSG_004 = "CRLデータが不正です";

  /** エラーメッセージ(TimeStampTokenへのCRL追加失敗のエラーメッセージ) */
  private static final String ERR_MSG_005 = "TimeStampTokenへのCRLデータ追加に失敗しました";

  /** エラーメッセージ(Vector要素がCertificate型ではない場合のエラーメッセージ) */
  private static final String ERR_MSG_006 = "Vector要素がCertificate型ではありません";

  /** エラーメッセージ(Vector要素がCRL型ではない場合のエラーメッセージ) */
  private static final String ERR_MSG_007 = "Vector要素がCRL型ではありません";

  /** ログメッセージ(パラメータエラーログメッセージ) */
  private static final String LOG_MSG_001 = "パラメータが不正です";

  /** ログメッセージ(証明書更新失敗のログメッセージ) */
  private static final String LOG_MSG_002 = "証明書データの更新に失敗しました";

  /** ログメッセージ(タイムスタンププライブラリのException発生時のログメッセージ) */
  private static final String LOG_MSG_003 = "タイムスタンププライブラリのExceptionをCatchしました";

  /** ログメッセージ(CRL更新失敗のログメッセージ) */
  private static final String LOG_MSG_004 = "CRLデータの更新に失敗しました";

  /** ログメッセージ(Vector要素がCertificate型ではない場合のログメッセージ) */
  private static final String LOG_MSG_005 = "ClassCastExceptionをCatchしました";

  /** ログメッセージ(Vector要素がCRL型ではない場合のログメッセージ) */
  private static final String LOG_MSG_006 = "CRLデータの更新に失敗しました";
  
  /**
   * CMSタイムスタンプトークンデータに証明書データを追加し、CMSタイムスタンプトークンデータを更新する。
   *
   * @param bTimeStampToken CMSタイムスタンプトークンデータ
   * @param vCertList 証明書データが格納されたVector(java.security.cert.Certificateオブジェクト)
   * @return 更新後のCMSタイムスタンプトークンデータ
   * @throws CAdESParameterException 不正なパラメータの場合
   * @throws CAdESTimeStampException その他の異常が発生した場合
   */
  public static byte[] updateCerts(final byte[] bTimeStampToken, Vector<Certificate> vCertList)
    throws CAdESParameterException, CAdESTimeStampException {
    // パラメータチェック
    checkParamTimeStampToken(bTimeStampToken);
    // Runs after the token check, so if both arguments are null the caller gets the token error
    // message. An empty Vector is rejected here too, which means the loop below always has at
    // least one element.
    checkParamVector(vCertList, ERR_MSG_003);
    
    byte[] bUpdateTSToken = null;
    TimeStampToken oTSToken = null;
    Certificate    oCert    = null;
    
    try {
      // TimeStampTokenオブジェクトの取得
      oTSToken = createTimeStampToken(bTimeStampToken);
      
      // TimeStampToken追加証明書データの有無チェック
      int    nCertCount  = vCertList.size();
      // The token's certificate list is read only once, before the loop. This differs from the CRL
      // path, which re-reads the list for every element.
      Vector vTokenCerts = oTSToken.getAllCertificates();
      for (int i = 0; i < nCertCount; i++) {
        // 作業エリアへ追加予定の証明書をセット
        oCert = vCertList.get(i);
        // データ重複をチェック
        if ((vTokenCerts == null) || (!vTokenCerts.contains(oCert))) {
          // 証明書を追加
          oTSToken.addCertificate(oCert);
        }
      }

      // 更新後のTimeStampTokenデータの取得
      bUpdateTSToken = getUpdateTimeStampToken(oTSToken);
    } catch (ClassCastException e) {
      // Vector要素がCertificate型ではない場合
      Logger oLogger = CAdESLogManager.getLogger();
      // Generics are erased at runtime, so a raw or polluted Vector holding a non-Certificate
      // fails only at the implicit cast of get(i). That ClassCastException is caught here rather
      // than at the call site.
      oLogger.log(Level.WARNING, LOG_MSG_005, e);
      // The original exception is kept as the cause, so the log and the caller both see the
      // underlying failure behind the fixed message.
      CAdESTimeStampException ee = new CAdESTimeStampException(ERR_MSG_006);
      ee.initCause(e);
      // ログ出力
      oLogger.log(Level.SEVERE, LOG_MSG_002, ee);
      throw ee;
    } catch (TSException e) {
      // ログ出力
      Logger oLogger = CAdESLogManager.getLogger();
      oLogger.log(Level.WARNING, LOG_MSG_003, e);
      // Any decode, encode or add failure from the library ends up here. It is reported with the
      // "adding certificate failed" message, whichever step actually failed.
      CAdESTimeStampException ee = new CAdESTimeStampException(ERR_MSG_002);
      ee.initCause(e);
      // ログ出力
      oLogger.log(Level.SEVERE, LOG_MSG_002, ee);
      throw ee;
    } finally {
      oTSToken = null;
    }
    
    // This line is reached only when encoding succeeded. Every failure path above throws instead.
    return bUpdateTSToken;
  }
  
  /**
   * CMSタイムスタンプトークンデータにCRLデータを追加し、CMSタイムスタンプトークンデータを更新する。
   *
   * @param bTimeStampToken CMSタイムスタンプトークンデータ
   * @param vCrlList CRLデータが格納されたVector(java.security.cert.CRLオブジェクト)
   * @return 更新後のCMSタイムスタンプトークンデータ
   * @throws CAdESParameterException 不正なパラメータの場合
   * @throws CAdESTimeStampException その他の異常が発生した場合
   */
  public static byte[] updateCrls(final byte[] bTimeStampToken, Vector<CRL> vCrlList)
    throws CAdESParameterException, CAdESTimeStampException {
    // パラメータチェック
    checkParamTimeStampToken(bTimeStampToken);
    // The CRL-specific message is passed in, so the shared check reports which list was bad.
    checkParamVector(vCrlList, ERR_MSG_004);
    
    byte[] bUpdateTSToken = null;
    TimeStampToken oTSToken = null;
    CRL oCrl = null;
    
    try {
      // TimeStampTokenオブジェクトの取得
      oTSToken = createTimeStampToken(bTimeStampToken);
      
      // TimeStampToken追加CRLデータの有無チェック
      int     nCrlCount =  vCrlList.size();
      for (int i = 0; i < nCrlCount; i++) {
        // 作業エリアへ追加予定のCRLをセット
        Vector vTokenCrls = oTSToken.getAllCRLs();
        oCrl = vCrlList.get(i);
        // データ重複をチェック
        if ((vTokenCrls == null) || (!vTokenCrls.contains(oCrl))) {
          // CRLを追加
          oTSToken.addCrl(oCrl);
        }
      }
      
      // 更新後のCMSタイムスタンプトークンデータの取得
      bUpdateTSToken = getUpdateTimeStampToken(oTSToken);

    } catch (ClassCastException e) {
      // Vector要素がCRL型ではない場合
      Logger oLogger = CAdESLogManager.getLogger();
      // The WARNING text is the same ClassCastException message used by the certificate path. Only
      // the wrapped message identifies the CRL case.
      oLogger.log(Level.WARNING, LOG_MSG_005, e);
      // The wrapped message identifies the CRL case: an element of vCrlList was not a CRL.
      CAdESTimeStampException ee = new CAdESTimeStampException(ERR_MSG_007);
      ee.initCause(e);
      // ログ出力
      oLogger.log(Level.SEVERE, LOG_MSG_006, ee);
      throw ee;
    } catch (TSException e) {
      // ログ出力
      Logger oLogger = CAdESLogManager.getLogger();
      oLogger.log(Level.WARNING, LOG_MSG_003, e);
      // Covers decode, add and encode failures alike. All of them are reported as a failure to add
      // CRL data.
      CAdESTimeStampException ee = new CAdESTimeStampException(ERR_MSG_005);
      ee.initCause(e);
      // ログ出力
      oLogger.log(Level.SEVERE, LOG_MSG_004, ee);
      throw ee;
    } finally {
      oTSToken = null;
    }
    
    return bUpdateTSToken;
  }
  
  /**
   * パラメータチェック(bTimeStampToken)
   * 
   * @param bTimeStampToken CMSタイムスタンプトークンデータ
   * @throws CAdESParameterException Null or 空データが指定された場合
   */
  private static void checkParamTimeStampToken(final byte[] bTimeStampToken) throws CAdESParameterException {
    // An array length cannot be negative, so <= 0 only matches an empty array. The token's content
    // is not inspected here; malformed bytes are left for decode to reject.
    if (bTimeStampToken == null || bTimeStampToken.length <= 0) {
      Logger oLogger = CAdESLogManager.getLogger();
      CAdESParameterException e = new CAdESParameterException(ERR_MSG_001);
      oLogger.log(Level.SEVERE, LOG_MSG_001, e);
      throw e;
    }
  }
  
  /**
   * パラメータチェック(vCertList,vCrlList)
   * 
   * @param vList 証明書リストorCRLリストが格納されたVector
   * @param sErrMsg エラー時のメッセージ
   * @throws CAdESParameterException Null or 空データが指定された場合
   */
  private static void checkParamVector(Vector vList, String sErrMsg) throws CAdESParameterException {
    // Shared by both public methods. The raw Vector type lets it accept either element type, and
    // sErrMsg supplies the caller-specific error text.
    if (vList == null || vList.size() <= 0) {
      Logger oLogger = CAdESLogManager.getLogger();
      CAdESParameterException e = new CAdESParameterException(sErrMsg);
      oLogger.log(Level.SEVERE, LOG_MSG_001, e);
      throw e;
    }
  }
  
  /**
   * TimeStampTokenオブジェクトの取得
   * 
   * @param bTimeStampToken CMSタイムスタンプトークンデータ
   * @return 取得したTimeStampTokenオブジェクト
   * @throws TSUnsupportedAlgorithmException ライブラリが未サポートのアルゴリズムが指定された場合
   * @throws TSUnsupportedDataException ライブラリ未サポートのデータが指定された場合
   * @throws TSInvalidParameterException 不正なパラメータが指定された場合
   * @throws TSDecodingException デコードに失敗した場合
   * @throws TSEncodingException エンコードに失敗した場合
   */
  private static TimeStampToken createTimeStampToken(byte[] bTimeStampToken) 
    throws TSUnsupportedAlgorithmException, TSUnsupportedDataException, TSInvalidParameterException,
    TSDecodingException, TSEncodingException{
    // A fresh object is made for every call, so additions never carry over from one update to
    // another.
    TimeStampToken oTSToken = new TimeStampToken();
    // Parse failures surface as the declared TS exceptions. The callers catch them as TSException,
    // which they must therefore extend, since the callers do not declare them.
    oTSToken.decode(bTimeStampToken);
    return oTSToken;
  }
  
  /**
   * 更新後のTimeStampTokenデータの取得
   * 
   * @param oTSToken タイムスタンプトークンオブジェクト
   * @return 更新後のCMSタイムスタンプデータ
   * @throws TSDecodingException デコードに失敗した場合
   * @throws TSEncodingException エンコードに失敗した場合
   * @throws TSCallingSequenceException メソッド呼び出し順が不正な場合
   */
  private static byte[] getUpdateTimeStampToken(TimeStampToken oTSToken) 
    throws TSDecodingException, TSEncodingException, TSCallingSequenceException {
    // Serializes the token including the entries added by the caller's loop. It is always called
    // after decode, which is the order the library's TSCallingSequenceException is declared to
    // guard.
    return oTSToken.encode();
  }
  
  /**
   * 本クラスのインスタンス化を防ぐ。
   */
  private CAdESTimeStampValidationDataUpdator() {}
}
