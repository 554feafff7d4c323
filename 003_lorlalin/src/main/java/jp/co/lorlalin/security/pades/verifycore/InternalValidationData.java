/*
 * Holds the CertsCrls sets taken from inside the document: one tagged DSS, one each from VRI for
 * the signature and for the timestamp, and one from RevocationInfoArchival. All fields start null
 * and change only through the setters. Each emptiness check treats null like an empty set, and
 * isEmpty combines all four checks.
 */
package jp.co.lorlalin.security.pades.verifycore;

/**
 * <p>
 * Long Term validation dataを提供するクラス。
 * <br />
 * </p>
 * <p>
 * 文書内部から取得したCertsCrlsクラスを保有するだけのクラスである。
 * </p>
 * 
 */
public final class InternalValidationData {

  /**
   * <p>
   * CertsCrlsクラスDSSのデータ<br />
   * </p>
   */
  private CertsCrls m_oDSS;

  /**
   * <p>
   * CertsCrlsクラスVRIのデータ（署名用）<br />
   * </P>
   */
  private CertsCrls m_oVRIForES;

  /**
   * <p>
   * CertsCrlsクラスVRIのデータ（タイムスタンプ用）<br />
   * </P>
   */
  private CertsCrls m_oVRIForTS;

  /**
   * <p>
   * CertsCrlsクラスRevocationInfoArchivalのデータ<br />
   * </P>
   */
  private CertsCrls m_oRevocationInfoArchival;

  /**
   * <p>
   * メンバー変数DSSの値を返す。
   * </p>
   * 
   * @return CertsCrls DSS情報
   */
  public CertsCrls getDataOfDSS() {
    return this.m_oDSS;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfVRIForESを返す。
   * </p>
   * 
   * @return CertsCrls VRIForES情報
   */
  public CertsCrls getDataOfVRIForES() {
    return this.m_oVRIForES;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOfVRIForTSを返す。
   * </p>
   * 
   * @return CertsCrls VRIForTS情報
   */
  public CertsCrls getDataOfVRIForTS() {
    return this.m_oVRIForTS;
  }

  /**
   * <p>
   * メンバー変数ValidationDataOf RevocationInfoArchival を返す。
   * </p>
   * 
   * @return CertsCrls RevocationInfoArchival情報
   */
  public CertsCrls getDataOfRevocationInfoArchival() {
    return this.m_oRevocationInfoArchival;
  }
  
  /**
   * <p>
   * DSSが Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isDataOfDSSEmpty() {
    // A null set counts as empty; the result is false only when the set exists and has at least
    // one certificate or CRL.
    if (null != getDataOfDSS() && !getDataOfDSS().isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * <p>
   * VRIForESが Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isDataOfVRIForESEmpty() {
    // Same rule as isDataOfDSSEmpty, for the VRI set of the signature.
    if (null != getDataOfVRIForES() && !getDataOfVRIForES().isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * <p>
   * VRIForTSが Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isDataOfVRIForTSEmpty() {
    // Same rule as isDataOfDSSEmpty, for the VRI set of the timestamp.
    if (null != getDataOfVRIForTS() && !getDataOfVRIForTS().isEmpty()) {
      return false;
    }
    return true;
  }
  /**
   * <p>
   * RevocationInfoArchivalが Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isDataOfRevocationInfoArchivalEmpty() {
    // Same rule as isDataOfDSSEmpty, for the RevocationInfoArchival set.
    if (null != getDataOfRevocationInfoArchival() && !getDataOfRevocationInfoArchival().isEmpty()) {
      return false;
    }
    return true;
  }
  
  /**
   * <p>
   * 本インスタンスのすべての情報が Emptyであるかを判定する。
   * </p>
   * 
   * @return <pre>
   * true  : Empty
   * false : 値がある
   * </pre>
   */
  public boolean isEmpty() {
    // True only when all four sets are null or empty; evaluation stops at the first set that holds
    // data.
    if (this.isDataOfDSSEmpty() &&
        this.isDataOfVRIForESEmpty() &&
        this.isDataOfVRIForTSEmpty() &&
        this.isDataOfRevocationInfoArchivalEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * <p>
   * メンバー変数ValidationDataDSSを設定する。
   * </p>
   * 
   * @param oDSS 設定するCertsCrls DSS情報インスタンス
   */
  public void setDataOfDSS(final CertsCrls oDSS) {
    // Stores the reference, so later additions to the same CertsCrls show up in every check here.
    this.m_oDSS = oDSS;
  }

  /**
   * <p>
   * メンバー変数ValidationDataVRIForESを設定する。
   * </p>
   * 
   * @param oVRI 設定するCertsCrls VRIForES情報インスタンス
   */
  public void setDataOfVRIForES(final CertsCrls oVRI) {
    this.m_oVRIForES = oVRI;
  }

  /**
   * <p>
   * メンバー変数ValidationDataVRIForTSを設定する。
   * </p>
   * 
   * @param oVRI 設定するCertsCrls VRIForTS情報インスタンス
   */
  public void setDataOfVRIForTS(final CertsCrls oVRI) {
    this.m_oVRIForTS = oVRI;
  }

  /**
   * <p>
   * メンバー変数RevocationInfoArchivalを設定する。
   * </p>
   * 
   * @param oRevocationInfoArchival 設定するCertsCrls RevocationInfoArchival情報インスタンス
   */
  public void setDataOfRevocationInfoArchival(final CertsCrls oRevocationInfoArchival) {
    this.m_oRevocationInfoArchival = oRevocationInfoArchival;
  }
}
