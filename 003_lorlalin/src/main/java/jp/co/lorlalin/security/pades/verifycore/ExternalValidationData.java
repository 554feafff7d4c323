/*
 * Mutable holder for validation data supplied from outside the document: CertsCrls sets tagged ES,
 * TA and TS, and CRLManager instances for ES and TS. Every field starts null and changes only
 * through its setter, which stores the given reference. The emptiness checks treat a null set the
 * same as an empty one.
 */
package jp.co.lorlalin.security.pades.verifycore;

import jp.co.lorlalin.security.dvcs.revocation.CRLManager;

/**
 * <p>
 * Long Term validation dataを提供するクラス。
 * <br />
 * </p>
 * <p>
 * CertsCrlsクラスとCRLManagerを保有し、
 * 外部から与えられたValidationDataを提供するクラスである。
 * </p>
 * 
 */
public final class ExternalValidationData {

  /**
   * <p>
   * CRLManagerインスタンスのデータ
   * （ES:署名に関する外部情報）<br />
   * </P>
   */
  private CRLManager m_oCRLManagerOfES;
  
  /**
   * <p>
   * CRLManagerインスタンスのデータ
   * （TS:タイムスタンプに関する外部情報）<br />
   * </P>
   */
  private CRLManager m_oCRLManagerOfTS;

  /**
   * <p>
   * CertsCrlsインスタンスのデータ
   * （ES:署名に関する外部情報）<br />
   * </P>
   */
  private CertsCrls m_oES;

  /**
   * <p>
   * CertsCrlsインスタンスのデータ
   * （TA:外部情報）<br />
   * </P>
   */
  private CertsCrls m_oTA;

  /**
   * <p>
   * CertsCrlsインスタンスのデータ
   * （TS:タイムスタンプに関する外部情報）<br />
   * </P>
   */
  private CertsCrls m_oTS;

  /**
   * <p>
   * メンバー変数CRLManagerOfESを返す。
   * </p>
   * 
   * @return CRLManager ES情報
   */
  public CRLManager getCRLManagerOfES() {
    return this.m_oCRLManagerOfES;
  }
  
  /**
   * <p>
   * メンバー変数CRLManagerOfTSを返す。
   * </p>
   * 
   * @return CRLManager TS情報
   */
  public CRLManager getCRLManagerOfTS() {
    return this.m_oCRLManagerOfTS;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfESを返す。
   * </p>
   * 
   * @return CertsCrls ES情報
   */
  public CertsCrls getDataOfES() {
    return this.m_oES;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfTAを返す。
   * </p>
   * 
   * @return CertsCrls TA情報
   */
  public CertsCrls getDataOfTA() {
    return this.m_oTA;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfTSを返す。
   * </p>
   * 
   * @return CertsCrls TS情報
   */
  public CertsCrls getDataOfTS() {
    return this.m_oTS;
  }
  
  /**
   * <p>
   * ValidationDataOfESが Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isDataOfESEmpty() {
    // A null set counts as empty; the result is false only when a set is present and holds at
    // least one certificate or CRL.
    if (null != getDataOfES() && !getDataOfES().isEmpty()) {
      return false;
    }
    return true;
  }
  
  /**
   * <p>
   * ValidationDataOfTSが Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isDataOfTSEmpty() {
    // Same rule as isDataOfESEmpty, applied to the TS set.
    if (null != getDataOfTS() && !getDataOfTS().isEmpty()) {
      return false;
    }
    return true;
  }
  
  /**
   * <p>
   * メンバー変数CRLManagerOfESを設定する。
   * </p>
   * 
   * @param oCRLManager 設定するCRLManager ES情報インスタンス
   */
  public void setCRLManagerOfES(final CRLManager oCRLManager) {
    // Stored as given; null is accepted, and getCRLManagerOfES then returns null.
    this.m_oCRLManagerOfES = oCRLManager;
  }
  
  /**
   * <p>
   * メンバー変数CRLManagerOfTSを設定する。
   * </p>
   * 
   * @param oCRLManager 設定するCRLManager TS情報インスタンス
   */
  public void setCRLManagerOfTS(final CRLManager oCRLManager) {
    this.m_oCRLManagerOfTS = oCRLManager;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfESを設定する。
   * </p>
   * 
   * @param oData 設定するCertsCrls ES情報インスタンス
   */
  public void setDataOfES(final CertsCrls oData) {
    // The reference is stored, so certificates or CRLs later added to the same CertsCrls are
    // visible through getDataOfES.
    this.m_oES = oData;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfTAを設定する。
   * </p>
   * 
   * @param oData 設定するCertsCrls TA情報インスタンス
   */
  public void setDataOfTA(final CertsCrls oData) {
    this.m_oTA = oData;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfTSを設定する。
   * </p>
   * 
   * @param oData 設定するCertsCrls TS情報インスタンス
   */
  public void setDataOfTS(final CertsCrls oData) {
    this.m_oTS = oData;
  }
}
