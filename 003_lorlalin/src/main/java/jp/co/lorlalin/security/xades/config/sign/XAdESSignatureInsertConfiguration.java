/*
 * Describes where a finished signature is placed: an optional detached content to insert into, a
 * target element chosen by Id or by element name plus index, and a sibling flag. Validate enforces
 * that the name and index are set together and checks the nested target.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public final class XAdESSignatureInsertConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{
    
    private XAdESDetachedContentsConfiguration m_oInsertTarget;
    
    private String m_sTagIdForInsertSignatureTag;
    
    private String m_sTagNameForInsertSignatureTag;

    /**
     * -1 marks the index as unset; validate pairs it with a null tag name.
     */
    private int m_nTagIndexForInsertSignatureTag = -1;
    
    private boolean m_fSibling = false;
    
    public void setInsertTarget(final XAdESDetachedContentsConfiguration oConfig)
    {
        m_oInsertTarget = oConfig;
    }
    
    /**
     * Sets only the Id and the flag; a name and index set earlier stay in place, and the other
     * overload likewise leaves the Id alone.
     */
    public void setInsertTagInfo(final String sId, final boolean fSibling)
    {
        m_sTagIdForInsertSignatureTag = getTrimmed(sId);
        m_fSibling = fSibling;
    }
    
    public void setInsertTagInfo(final String sTagName, 
            final int nTagIndex, 
            final boolean fSibling)
    {
        m_sTagNameForInsertSignatureTag = getTrimmed(sTagName);
        m_nTagIndexForInsertSignatureTag = nTagIndex;
        m_fSibling = fSibling;
        
    }

    public void validate() throws XAdESSignOnDemandException
    {
        // Name and index must come as a pair: a name with an index of 0 or more, or a null name
        // with a negative index. A name with index -1, or a null name with index 0, fails.
        boolean fInsertInfo = 
            (m_sTagNameForInsertSignatureTag != null && 
                    m_nTagIndexForInsertSignatureTag >= 0) ||
            (m_sTagNameForInsertSignatureTag == null && 
                    m_nTagIndexForInsertSignatureTag < 0);
        
        check(fInsertInfo,
                "「署名格納要素名」と" +
                "「同一名要素が複数存在した場合の署名対象要素のインデックス」が" +
                "対で設定されていません");
        
        checkStringMember(m_sTagIdForInsertSignatureTag, "署名格納要素Id属性", true);
        checkStringMember(m_sTagNameForInsertSignatureTag, "署名格納要素名", true);
        checkValidatableMember(m_oInsertTarget, 
                true, 
                "署名挿入対象とするDetached署名対象");
    }
    
    public XAdESDetachedContentsConfiguration getInsertTarget()
    {
        return m_oInsertTarget;
    }
    
    public String getInsertTagId()
    {
        return m_sTagIdForInsertSignatureTag;
    }
    
    public String getInsertTagName()
    {
        return m_sTagNameForInsertSignatureTag;
    }
    
    public int getInsertTagIndex()
    {
        return m_nTagIndexForInsertSignatureTag;
    }
    
    public boolean isSibling()
    {
        return m_fSibling;
    }}
