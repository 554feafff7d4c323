/*
 * Configures the signature policy identifier in one of two forms chosen by the constructor. The
 * implied form carries nothing else; the explicit form carries a policy identifier, a hash digest
 * algorithm, hash transforms, a policy value and qualifiers. No setters exist, so the form is
 * fixed once built. Validate checks the explicit form only, so an implied configuration always
 * passes.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.util.ArrayList;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

public final class XAdESSignaturePolicyIdentifierConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{
    
    public static final int TYPE_IMPLIED = 1;

    public static final int TYPE_SIG_POLICY_ID = 2;
    
    private int m_nType;
    
    private XAdESSigPolicyIdConfiguration m_oSigPolicyId;

    private XAdESSignaturePolicyValue m_oPolicy;

    /**
     * Start as empty lists for the implied form; the explicit constructor replaces both with the
     * caller's lists.
     */
    private ArrayList<XAdESSigPolicyQualifierConfiguration> m_vSigPolicyQualifiers = 
        new ArrayList<XAdESSigPolicyQualifierConfiguration>();
    
    private String m_sDigestAlgorithmURI;
    
    private ArrayList<XAdESTransformConfiguration> m_vTransforms = new ArrayList<XAdESTransformConfiguration>();

    public XAdESSignaturePolicyIdentifierConfiguration()
    {
        m_nType = TYPE_IMPLIED;
    }
    
    
    public XAdESSignaturePolicyIdentifierConfiguration(
            XAdESSigPolicyIdConfiguration oSigPolicyId, 
            ArrayList<XAdESTransformConfiguration> vTransforms, 
            String sDigestAlgorithmURI, 
            XAdESSignaturePolicyValue oPolicy, 
            ArrayList<XAdESSigPolicyQualifierConfiguration> vSigPolicyQualifiers)
    {
        m_nType = TYPE_SIG_POLICY_ID;
        m_oSigPolicyId = oSigPolicyId;
        // The lists are stored as given, not copied, so later changes by the caller show in the
        // getters and in validate.
        m_vTransforms = vTransforms;
        m_sDigestAlgorithmURI = getTrimmed(sDigestAlgorithmURI);
        m_oPolicy = oPolicy;
        m_vSigPolicyQualifiers = vSigPolicyQualifiers;
    }
    
    
    public void validate() throws XAdESSignOnDemandException
    {
        if (getType() == TYPE_SIG_POLICY_ID)
        {
            // Only the explicit form has fields to check. The identifier, digest URI and policy
            // value go to the inherited helpers with false, and the two lists with true.
            checkValidatableMember(m_oSigPolicyId, 
                    false, 
                    "SigPolicyId(署名ポリシ)情報");
            checkStringMember(m_sDigestAlgorithmURI, 
                    "SigPolicyHash(署名ポリシハッシュ用DigestアルゴリズムURI)");
            checkValidatableMember(m_oPolicy, 
                    false, 
                    "署名ポリシ");
            checkListOfValidatableMember(m_vSigPolicyQualifiers, 
                    true, 
                    "SigPolicyQualifiers(署名ポリシ補足)情報");
            checkListOfValidatableMember(m_vTransforms, 
                    true, 
                    "署名ポリシハッシュ計算用変換アルゴリズム");
        }
    }

    
    public int getType()
    {
        return m_nType;
    }
    
    public XAdESSigPolicyIdConfiguration getSigPolicyId()
    {
        return m_oSigPolicyId;
    }
    
    public ArrayList<XAdESTransformConfiguration> getTransforms()
    {
        return m_vTransforms;
    }
    
    /**
     * Reads m_vTransforms by index, and any index at or past countTransform returns null. In the
     * implied form the count is that of the empty default list, so every index of 0 or more
     * returns null.
     */
    public XAdESTransformConfiguration getTransform(final int nIndex)
    {
        if (nIndex >= countTransform())
            return null;
        return m_vTransforms.get(nIndex);
    }
    
    public String getDigestAlgorithmURI()
    {
        return m_sDigestAlgorithmURI;
    }
    
    public XAdESSignaturePolicyValue getPolicyValue()
    {
        return m_oPolicy;
    }
    
    public ArrayList<XAdESSigPolicyQualifierConfiguration> getSigPolicyQualifiers()
    {
        return m_vSigPolicyQualifiers;
    }
    
    public int countTransform()
    {
        return XAdESUtil.getCollectionSize(m_vTransforms);
    }
}
