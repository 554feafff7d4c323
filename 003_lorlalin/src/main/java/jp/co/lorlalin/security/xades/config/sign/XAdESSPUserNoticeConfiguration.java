/*
 * Holds a user notice for a signature policy qualifier in one of two forms: explicit text, or a
 * notice reference made of an organization name and a list of notice numbers. Each constructor
 * fills one form through its setter, and both setters stay public so the other form can be added
 * later. Validate then requires at least one complete form before checking each field.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.math.BigInteger;
import java.util.ArrayList;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

public final class XAdESSPUserNoticeConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{
    private String m_sExplicitText;
    
    private String m_sNoticeRefOrganization;
    
    private ArrayList<BigInteger> m_vNoticeRefNoticeNumbers = new ArrayList<>();

    public XAdESSPUserNoticeConfiguration(final String sNoticeRefOrganization, 
            final ArrayList<BigInteger> vNoticeRefNoticeNumbers)
    {
        setNoticeRef(sNoticeRefOrganization, vNoticeRefNoticeNumbers);
    }
    
    public XAdESSPUserNoticeConfiguration(final String sExplicitText)
    {
        setExplicitText(sExplicitText);
    }
    
    public void setNoticeRef(final String sOrganization, 
            final ArrayList<BigInteger> vNoticeNumber)
    {
        m_sNoticeRefOrganization = getTrimmed(sOrganization);
        // Stores the caller's list itself, so later changes to it show in the getter and in
        // validate.
        m_vNoticeRefNoticeNumbers = vNoticeNumber;
    }

    
    public void setExplicitText(final String sExplicitText)
    {
        m_sExplicitText = getTrimmed(sExplicitText);
    }

    
    public void validate() throws XAdESSignOnDemandException
    {
        // Runs first. With neither text nor an organization plus at least one number, this check
        // fails before the per-field checks; for example, an organization with an empty list and
        // no text fails here.
        check(m_sExplicitText != null 
                || (m_sNoticeRefOrganization != null 
                && XAdESUtil.getCollectionSize(m_vNoticeRefNoticeNumbers) > 0), 
                "ExplicitText(通知テキスト)または" 
                + "NoticeRef(署名検証の度に表示されるべきユーザ通知)" 
                + "の少なくとも一方は必要です");
        
        checkStringMember(m_sExplicitText, "ExplicitText(通知テキスト)", true);
        checkStringMember(m_sNoticeRefOrganization, 
                "NoticeRefのOrganization(署名ポリシの発行者の組織名)", true);
        checkIncludeNull(m_vNoticeRefNoticeNumbers, 
                "NoticeRefのNoticeNumbers(組織を示す数値リスト)");
    }

    
    public String getNoticeRefOrganization()
    {
        return m_sNoticeRefOrganization;
    }
    
    public ArrayList<BigInteger> getNoticeRefNoticeNumber()
    {
        return m_vNoticeRefNoticeNumbers;
    }

    
    public String getExplicitText()
    {
        return m_sExplicitText;
    }

}
