/*
 * Names the target of a detached signature by a reference URI and an optional base URL, both
 * trimmed when the object is built. validate adds one rule to the parent's transform and tag
 * checks: the reference URI must be set and not empty.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 生成するDetached署名文書で署名対象データオブジェクトを設定するためのクラスです。<br>
 * 署名対象データの参照URIとベースとなるURLによりデータを構成する要素を特定します。<br>
 */
public final class XAdESDetachedContentsConfiguration extends AbstractXAdESContentsConfiguration implements XAdESSignConfigurationBase
{
// **************************************************************************
//	PrivateMember Veriables
// **************************************************************************
	/**
	 * 署名対象データの参照URI
	 */
	private String m_sReferenceURI;
	
	/**
	 * ベースとなるURL
	 */
	private String m_sBaseURL;

// **************************************************************************
//	Constractor
// **************************************************************************
	/**
	 * Detached Signatureの署名対象を設定します<br>
	 * @param sReferenceURI 署名対象データの参照URI<br>
	 * @param sBaseURL ベースとなるURLです<br>
	 */
	public XAdESDetachedContentsConfiguration(String sReferenceURI, String sBaseURL)
	{
		// Trimming turns a blank URI into "", which validate then rejects. A null base URL stays
		// null and means none was given.
		m_sReferenceURI = getTrimmed(sReferenceURI);
		m_sBaseURL = getTrimmed(sBaseURL);
	}

// **************************************************************************
//	Sub Compoments to check
// **************************************************************************

	@Override
	public void validate() throws XAdESSignOnDemandException
	{
		super.validate();
		// The base URL is not checked, so null is allowed for it.
		checkStringMember( m_sReferenceURI, "署名対象参照URI");
	}

// **************************************************************************
//	Public Methods
// **************************************************************************

	/**
	 * 署名対象データの参照URIを返却します<br>
	 * @return 署名対象データの参照URI
	 */
	public String getReferenceURI()
	{
		// Already trimmed by the constructor.
		return m_sReferenceURI;
	}

	/**
	 * 署名対象のデータ自体のベースとなるURLを返却します<br>
	 * @return nullの時は指定なしを示します<br>
	 */
	public String getBaseURL()
	{
		return m_sBaseURL;
	}
}
