/*
 * Collects everything needed for one signing run: the signature, digest and canonicalization
 * algorithm URIs, the namespace prefixes, the contents to sign in enveloping, detached or
 * enveloped form, the signed properties, and where the signature is inserted. Callers pass the
 * algorithms to the constructor, add or set the parts, and call validate before the values are
 * read through the getters. Validate checks the scalar fields, then the rules that span parts,
 * then each nested configuration.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.util.ArrayList;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

public final class XAdESSignConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{

    private XAdESSignedPropertiesConfiguration m_oSPConfig;
    
    private String m_sSignatureAlgorithmURI;
    
    private String m_sDigestAlgorithmURIForReferences;

    /**
     * Defaults used when the setters are never called; a setter always overwrites them with the
     * trimmed argument, which validate then checks.
     */
    private String m_sXMLDsigNamespacePrefix = "xs";

    private String m_sXAdESNamespacePrefix = "xa";

    private String m_sCanonicalAlgorithmURIForReference;
    
    /**
     * Enveloping and detached contents may hold any number of entries, kept in the order they were
     * added; enveloped content is a single slot.
     */
    private ArrayList<XAdESEnvelopingContentsConfiguration> m_vEnvelopingContents
        = new ArrayList<XAdESEnvelopingContentsConfiguration>();

    private ArrayList<XAdESDetachedContentsConfiguration> m_vDetachedContents
        = new ArrayList<XAdESDetachedContentsConfiguration>();

    private XAdESEnvelopedContentsConfiguration m_oEnvelopedContent;
    
    private XAdESSignatureInsertConfiguration m_oRootConfig;
    
    public XAdESSignConfiguration(final String sSignatureAlgorithmURI, 
            final String sDigestAlgorithmURI, 
            final String sCanonicalAlgorithmURI)
    {
        m_sSignatureAlgorithmURI = 
            getTrimmed(sSignatureAlgorithmURI);
        m_sDigestAlgorithmURIForReferences = 
            getTrimmed(sDigestAlgorithmURI);
        m_sCanonicalAlgorithmURIForReference = 
            getTrimmed(sCanonicalAlgorithmURI);
    }
    
    public void setSignedProperties(
            final XAdESSignedPropertiesConfiguration oConfg)
    {
        m_oSPConfig = oConfg;
    }
    
    public void addEnvelopingContent(
            final XAdESEnvelopingContentsConfiguration oConfg)
    {
        m_vEnvelopingContents.add(oConfg);
    }
    
    public void addDetachedContent(
            final XAdESDetachedContentsConfiguration oConfg)
    {
        m_vDetachedContents.add(oConfg);
    }

    public void setEnvelopedContent(
            final XAdESEnvelopedContentsConfiguration oConfg)
    {
        m_oEnvelopedContent = oConfg;
    }

    public void setBaseContents(
            final XAdESSignatureInsertConfiguration oConfg)
    {
        m_oRootConfig = oConfg;
    }

    public void setXMLDSigNamespacePrefix(final String sPrefix)
    {
        m_sXMLDsigNamespacePrefix = getTrimmed(sPrefix);
    }
    
    public void setXAdESNamespacePrefix(final String sPrefix)
    {
        m_sXAdESNamespacePrefix = getTrimmed(sPrefix);
    }

    
    public void validate() throws XAdESSignOnDemandException
    {
        checkStringMember(m_sSignatureAlgorithmURI, "署名アルゴリズム");
        checkStringMember(m_sDigestAlgorithmURIForReferences, "Digestアルゴリズム");
        checkStringMember(m_sCanonicalAlgorithmURIForReference, "正規化アルゴリズム");
        checkStringMember(m_sXMLDsigNamespacePrefix, "XML署名のネームスペースPrefix");
        checkStringMember(m_sXAdESNamespacePrefix, "XAdESのネームスペースPrefix");
        
        // At least one target is needed. For example, no enveloped content, zero enveloping
        // entries and one detached entry gives 0 + 1 > 0 and passes.
        check(m_oEnvelopedContent != null ||
                countEnvelopingContent() + countDetachedContent() > 0, 
                "署名対象コンテンツが未設定です");
        // Enveloped content and insertion into a detached target exclude each other. This passes
        // if either is absent, including when an insert configuration exists but its insert target
        // is null.
        check(m_oEnvelopedContent == null || 
                m_oRootConfig == null || m_oRootConfig.getInsertTarget() == null, 
                "Enveloped形式署名対象が設定されている場合、" +
                "Detached形式署名対象へのXML署名の挿入はできません");
        // Each nested part is checked only after the cross-part rules above, so their checks run
        // once the overall shape is accepted.
        checkListOfValidatableMember(m_vEnvelopingContents, true, 
                "Enveloping形式署名対象");
        checkListOfValidatableMember(m_vDetachedContents, true, 
                "Detached形式署名対象");
        
        checkValidatableMember(m_oEnvelopedContent, 
                true, "Enveloped形式署名対象");
        
        checkValidatableMember(m_oSPConfig, true, "SignedProperties情報");
        checkValidatableMember(m_oRootConfig, true, "XML署名挿入対象");

    }
    
    
    public String getSignatureAlgorithmURI()
    {
        return m_sSignatureAlgorithmURI;
    }

    
    public String getDigestAlgorithmURI()
    {
        return m_sDigestAlgorithmURIForReferences;
    }

    
    public String getCanonicalAlgorithmURI()
    {
        return m_sCanonicalAlgorithmURIForReference;
    }
    
    public XAdESSignedPropertiesConfiguration getSignedProperties()
    {
        return m_oSPConfig;
    }
    
    /**
     * The same bounds rule holds for both lookups: an index at or past the count returns null, and
     * a negative one reaches ArrayList.get and throws.
     */
    public XAdESEnvelopingContentsConfiguration getEnvelopingContent(final int nIndex)
    {
        if (nIndex >= countEnvelopingContent())
            return null;
        return m_vEnvelopingContents.get(nIndex);
    }
    
    public XAdESDetachedContentsConfiguration getDetachedContent(final int nIndex)
    {
        if (nIndex >= countDetachedContent())
            return null;
        return m_vDetachedContents.get(nIndex);
    }
    
    public XAdESEnvelopedContentsConfiguration getEnvelopedContent()
    {
        return m_oEnvelopedContent;
    }
    
    public XAdESSignatureInsertConfiguration getBaseContents()
    {
        return m_oRootConfig;
    }

    
    public String getXMLDSigNamespacePrefix()
    {
        return m_sXMLDsigNamespacePrefix;
    }
    
    
    public String getXAdESNamespacePrefix()
    {
        return m_sXAdESNamespacePrefix;
    }

    
    /**
     * Counts go through XAdESUtil.getCollectionSize and are what the content check in validate and
     * the index lookups compare against.
     */
    public int countEnvelopingContent()
    {
        return XAdESUtil.getCollectionSize(m_vEnvelopingContents);
    }

    
    public int countDetachedContent()
    {
        return XAdESUtil.getCollectionSize(m_vDetachedContents);
    }

}
