/*
 * Holds the optional signed signature properties: signing time, signing certificate and signature
 * policy identifier. They are stored by setters and read back by getters. Each setter overwrites
 * the earlier value and accepts null. validate() should be called after the setters. It first
 * requires that at least one part is set, then passes each part, with a label for error messages,
 * to checkValidatableMember from the base class.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 
 * プロパティ署名に設定する情報<BR>
 *
 */
public final class XAdESSignedSignaturePropertiesConfiguration extends AbstractXAdESSignConfigurationBase implements XAdESSignConfigurationBase
{
  /**
   * Each of these three fields stays null until its setter is called, and null means that part is
   * not configured.
   */
  private XAdESSigningTimeConfiguration m_oSTConfig;
  private XAdESSigningCertificateConfiguration m_oSCConfig;
  private XAdESSignaturePolicyIdentifierConfiguration m_oSPIConfig;
  
  /**
   * 署名ローカル時刻に設定する情報をセットします<BR>
   * 
   * @param oConfig 設定する情報
   */
  public void setSigningTime(final XAdESSigningTimeConfiguration oConfig)
  {
    m_oSTConfig = oConfig;
  }
  
  /**
   * 署名ポリシーに設定する情報をセットします<BR>
   * 
   * @param oConfig 設定する情報
   */
  public void setSignaturePolicyIdentifier(final XAdESSignaturePolicyIdentifierConfiguration oConfig)
  {
    m_oSPIConfig = oConfig;
  }
  
  /**
   * 署名者証明書の参照に設定する情報をセットします<BR>
   * 
   * @param oConfig 設定する情報
   */
  public void setSigningCertificate(final XAdESSigningCertificateConfiguration oConfig)
  {
    m_oSCConfig = oConfig;
  }
  
  /**
   * 少なくとも１つの情報が設定されていること、および設定された各情報の内容をチェックします<BR>
   * 
   * @throws XAdESSignOnDemandException チェックエラー
   */
  public void validate() throws XAdESSignOnDemandException
  {
    // The at-least-one rule runs before the per-part checks. An object with nothing set therefore
    // fails here with this message, while one with only setSigningTime called passes this line.
    check(m_oSTConfig != null || m_oSCConfig != null || m_oSPIConfig != null
        , "SigningTime, SigningCertificate, SignaturePolicyIdentifierの少なくとも１つは必要です");
    
    // All three calls pass the same flag true and may receive a null part when only other parts
    // are set.
    checkValidatableMember(m_oSTConfig, true, "SigningTime(署名ローカル時刻)情報");
    checkValidatableMember(m_oSCConfig, true, "SigningCertificate(署名者証明書の参照)情報");
    checkValidatableMember(m_oSPIConfig, true, "SignaturePolicyIdentifier(署名ポリシ)情報");
  }
  
  /**
   * SigningTime(署名ローカル時刻)情報を取得します<BR>
   * 
   * @return SigningTime(署名ローカル時刻)情報
   */
  public XAdESSigningTimeConfiguration getSigningTime()
  {
    return m_oSTConfig;
  }
  
  /**
   * SignaturePolicyIdentifier(署名ポリシ)情報を取得します<BR>
   * 
   * @return SignaturePolicyIdentifier(署名ポリシ)情報
   */
  public XAdESSignaturePolicyIdentifierConfiguration getSignaturePolicyIdentifier()
  {
    return m_oSPIConfig;
  }
  
  /**
   * SigningCertificate(署名者証明書の参照)情報を取得します<BR>
   * 
   * @return SigningCertificate(署名者証明書の参照)情報
   */
  public XAdESSigningCertificateConfiguration getSigningCertificate()
  {
    return m_oSCConfig;
  }
}
