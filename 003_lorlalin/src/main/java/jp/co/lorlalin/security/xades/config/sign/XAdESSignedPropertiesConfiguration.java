/*
 * Wraps the signed signature properties configuration as the signed properties part of a
 * signature; its validate hands that single nested part to the inherited helper.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public final class XAdESSignedPropertiesConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{
    /**
     * Set only by the constructor, so the nested part cannot be replaced later.
     */
    private XAdESSignedSignaturePropertiesConfiguration m_oSSPConfig;
    
    public XAdESSignedPropertiesConfiguration(
            final XAdESSignedSignaturePropertiesConfiguration oSSPConfig)
    {
        m_oSSPConfig = oSSPConfig;
    }
    
    
    public void validate() throws XAdESSignOnDemandException
    {
        checkValidatableMember(m_oSSPConfig, false, "SignedSignatureProperties情報");
    }
    
    
    public XAdESSignedSignaturePropertiesConfiguration getSignedSignatureProperties()
    {
        return m_oSSPConfig;
    }
}
