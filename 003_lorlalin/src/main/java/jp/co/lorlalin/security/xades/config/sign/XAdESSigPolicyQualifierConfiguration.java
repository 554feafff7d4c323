/*
 * Holds one signature policy qualifier, either a policy URI or a user notice, with the form fixed
 * by whichever constructor was used. No setters exist, so the type code and the filled field never
 * change after construction, and validate checks only the field that matches the type.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public final class XAdESSigPolicyQualifierConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{
    
    public static final int TYPE_SP_URI = 1;

    public static final int TYPE_SP_USER_NOTICE = 2;
    
    private int m_nType;
    
    private String m_sSPURI;

    private XAdESSPUserNoticeConfiguration m_oSPUserNotice;
    
    public XAdESSigPolicyQualifierConfiguration(final String sSPURI)
    {
        m_nType = TYPE_SP_URI;
        m_sSPURI = getTrimmed(sSPURI);
    }
    
    public XAdESSigPolicyQualifierConfiguration(
            final XAdESSPUserNoticeConfiguration oSPUserNotice)
    {
        m_nType = TYPE_SP_USER_NOTICE;
        m_oSPUserNotice = oSPUserNotice;
    }

    
    public void validate() throws XAdESSignOnDemandException
    {
        // Any type other than TYPE_SP_URI takes the user notice branch, which hands the nested
        // notice to the inherited helper to validate.
        if (getType() == TYPE_SP_URI)
        {
            checkStringMember(m_sSPURI, "SPURI文字列");
        }
        else
        {
            checkValidatableMember(m_oSPUserNotice, 
                    false, 
                    "SPUserNotice情報");
        }
    }
    
    
    public int getType()
    {
        return m_nType;
    }
    
    public String getSPURI()
    {
        return m_sSPURI;
    }

    public XAdESSPUserNoticeConfiguration getSPUserNotice()
    {
        return m_oSPUserNotice;
    }
}
