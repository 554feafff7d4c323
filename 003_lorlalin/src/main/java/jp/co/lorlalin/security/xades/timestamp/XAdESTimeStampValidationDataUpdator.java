/*
 * Adds certificates or CRLs that a time-stamp token does not hold yet and re-encodes it. The work
 * is done by the CAdES twin; its exceptions are handed on as the XAdES ones, cause attached.
 */
package jp.co.lorlalin.security.xades.timestamp;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Vector;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampValidationDataUpdator;
import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * XAdESのタイムスタンプ検証データオブジェクトの更新クラスです。
 */
public final class XAdESTimeStampValidationDataUpdator {

  /**
   * タイムスタンプトークンデータに証明書データを追加し、タイムスタンプトークンデータを更新する。
   *
   * @param bTimeStampToken タイムスタンプトークンデータ
   * @param vCertList 証明書データが格納されたVector
   * @return 更新後のタイムスタンプトークンデータ
   * @throws XAdESParameterException 不正なパラメータの場合
   * @throws XAdESTimeStampException その他の異常が発生した場合
   */
  public static byte[] updateCerts(byte[] bTimeStampToken, Vector<Certificate> vCertList)
    throws XAdESParameterException, XAdESTimeStampException {
    try {
      return CAdESTimeStampValidationDataUpdator.updateCerts(bTimeStampToken, vCertList);
    } catch (CAdESParameterException e) {
      throw (XAdESParameterException) new XAdESParameterException(e.getMessage()).initCause(e);
    } catch (CAdESTimeStampException e) {
      throw (XAdESTimeStampException) new XAdESTimeStampException(e.getMessage()).initCause(e);
    }
  }

  /**
   * タイムスタンプトークンデータにCRLデータを追加し、タイムスタンプトークンデータを更新する。
   *
   * @param bTimeStampToken タイムスタンプトークンデータ
   * @param vCrlList CRLデータが格納されたVector
   * @return 更新後のタイムスタンプトークンデータ
   * @throws XAdESParameterException 不正なパラメータの場合
   * @throws XAdESTimeStampException その他の異常が発生した場合
   */
  public static byte[] updateCrls(byte[] bTimeStampToken, Vector<CRL> vCrlList)
    throws XAdESParameterException, XAdESTimeStampException {
    try {
      return CAdESTimeStampValidationDataUpdator.updateCrls(bTimeStampToken, vCrlList);
    } catch (CAdESParameterException e) {
      throw (XAdESParameterException) new XAdESParameterException(e.getMessage()).initCause(e);
    } catch (CAdESTimeStampException e) {
      throw (XAdESTimeStampException) new XAdESTimeStampException(e.getMessage()).initCause(e);
    }
  }

  /**
   * 本クラスのインスタンス化を防ぐ。
   */
  private XAdESTimeStampValidationDataUpdator() {
  }
}
