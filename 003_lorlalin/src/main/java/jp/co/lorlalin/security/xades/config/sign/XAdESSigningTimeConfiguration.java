package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 
 * 署名ローカル時刻に設定する情報<BR>
 *
 */
public final class XAdESSigningTimeConfiguration extends AbstractXAdESSignConfigurationBase implements XAdESSignConfigurationBase
{
  /**
   * 実装不要<BR>
   */
  public void validate() throws XAdESSignOnDemandException
  {
    // 何もチェックはなし
  }
}
