/*
 * Holds an object identifier for a signature setting: a trimmed identifier string, one of three
 * type codes, an optional description and an ordered list of documentation reference URIs. Callers
 * build it through the constructor and adders, then call validate. Validate uses the inherited
 * check helpers to require the identifier, one of the known type codes, and no null entry among
 * the references.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.util.ArrayList;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

public class XAdESObjectIdentifierConfiguration
extends AbstractXAdESSignConfigurationBase
implements XAdESSignConfigurationBase
{
    /**
     * The codes are distinct bits, but validate accepts only one exact code. A combined value such
     * as 3 (URI plus OID_URI) falls to the default case and fails.
     */
    public static final int IDENTIFIER_URI = 1;
    
    public static final int IDENTIFIER_OID_URI = 2;
    
    public static final int IDENTIFIER_OID_URN = 4;

    private int m_nType;
    
    private String m_sIdentifier;
    
    private String m_sDesc;
    
    private ArrayList<String> m_vDocRefs = new ArrayList<String>();
    
    public XAdESObjectIdentifierConfiguration(final String sIdentifier, final int nType)
    {
        m_sIdentifier = getTrimmed(sIdentifier);
        m_nType = nType;
    }


    
    public final void setDescription(final String sDescription)
    {
        m_sDesc = getTrimmed(sDescription);
    }

    
    public final void addDocumentationReference(final String sURI)
    {
        m_vDocRefs.add(getTrimmed(sURI));
    }


    
    public void validate() throws XAdESSignOnDemandException
    {
        checkStringMember(m_sIdentifier, "Identifier文字列");
        
        boolean fCheckType = true;
        switch (m_nType)
        {
                case IDENTIFIER_URI:
                case IDENTIFIER_OID_URI:
                case IDENTIFIER_OID_URN:
                break;
            default:
                fCheckType = false;
            break;
        }
        check(fCheckType, "ObjectIdentifierのIdentifierタイプが不正です");
        checkIncludeNull(m_vDocRefs, "DocumentationReference(Identifierの追加情報)");
    }
    
    public final int getIdentifierType()
    {
        return m_nType;
    }
    
    public final String getIdentifier()
    {
        return m_sIdentifier;
    }
    
    public final String getDescription()
    {
        return m_sDesc;
    }
    
    /**
     * Indexes at or past the count return null instead of throwing; a negative index still reaches
     * ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public final String getDocumentationReference(final int nIndex)
    {
        if (nIndex >= countDocumentationReference())
            return null;
        return m_vDocRefs.get(nIndex);
    }
    
    public final int countDocumentationReference()
    {
        return m_vDocRefs.size();
    }
    
    public final String[] getDocumentationReferenceArray()
    {
        return m_vDocRefs.toArray(new String[0]);
    }

}
