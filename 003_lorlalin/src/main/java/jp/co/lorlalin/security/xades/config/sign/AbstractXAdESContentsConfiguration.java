/*
 * Base configuration for the data object to be signed: an ordered list of transforms, plus a
 * target given either by Id attribute or by element name and index. Subclass constructors fill the
 * target through the protected setters, which trim their input. validate then checks each
 * transform and the tag settings using the helpers in AbstractXAdESSignConfigurationBase.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.util.ArrayList;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 生成する電子署名文書のデータオブジェクトを設定するための抽象クラスです。
 *
 */
public abstract class AbstractXAdESContentsConfiguration extends AbstractXAdESSignConfigurationBase implements XAdESSignConfigurationBase
{
// **************************************************************************
//	Private Member Variables
// **************************************************************************

	/**
	 * 署名対象の変換アルゴリズム
	 */
	private ArrayList<XAdESTransformConfiguration> m_vTransformAlgorithmsForContent = new  ArrayList<XAdESTransformConfiguration>() ;
	
	/**
	 * 署名対象データオブジェクトの宛先 Id属性値
	 */
	private String m_sContentId;
	
	/**
	 * 署名対象データオブジェクトの宛先 要素名
	 */
	private String m_sContentTagName;
	
	/**
	 * 署名対象データオブジェクトの宛先 要素インデックス
	 */
	private int m_nContentTagIndex = -1;
	

// **************************************************************************
//	Public Methods
// **************************************************************************
	/**
	 * 署名対象データオブジェクトからコンテント/対象ダイジェストに変換するアルゴリズムを設定します。<br>
	 * @see jp.co.lorlalin.security.xades.config.sign.XAdESTransformConfiguration
	 * @param oTransform 署名対象の変換アルゴリズム
	 */
	public final void addTransform(XAdESTransformConfiguration oTransform)
	{
		// No null check here. A null entry is caught later, when validate reports that an element
		// of the list is invalid.
		m_vTransformAlgorithmsForContent.add( oTransform );
	}

	// --------------------------------------------------------------------------
	// onDemand
	protected final void setContentTargetId(String sId)
	{
		// Trimmed, so "  id " is stored as "id", and null stays null.
		m_sContentId = getTrimmed(sId);
	}

	protected final void setContentTargetTag(String sTagName, int nTagIndex)
	{
		m_sContentTagName = getTrimmed(sTagName);
		// The index is stored as given. The default of -1 is rejected by validate only when a tag
		// name is set.
		m_nContentTagIndex = nTagIndex;
	}

	public void validate() throws XAdESSignOnDemandException
	{
		// The list is created with the object and never replaced, so passing true for null has no
		// effect here. Every entry must still be non-null and pass its own validate.
		checkListOfValidatableMember(
				m_vTransformAlgorithmsForContent, true,
				"署名対象の変換アルゴリズム群");
		// A name that is blank after trimming becomes "", which fails the length check below.
		if( m_sContentTagName != null )
		{
			// 要素名が設定されていれば、要素名とインデックスの基本的な妥当性を確認する。
			check( m_sContentTagName.length() > 0, "署名対象要素名が空です" );
			check( m_nContentTagIndex >= 0, "署名対象要素名のインデックスが負数です" );
		}
	}
	
	public final ArrayList<XAdESTransformConfiguration> getTransforms()
	{
		// Returns the live list, not a copy, so changes by the caller change this configuration.
		return m_vTransformAlgorithmsForContent;
	}

	/**
	 * 指定のインデックスの署名対象の変換アルゴリズムを取得します<br>
	 * @see jp.co.lorlalin.security.xades.config.sign.XAdESTransformConfiguration
	 * @param nIndex 取得するTransformのインデックス
	 * @return 署名対象の変換アルゴリズム。インデックスが変換アルゴリズム数以上ならnullを返します
	 */
	public final XAdESTransformConfiguration getTransform(int nIndex)
	{
		// Only the upper bound is checked. With 2 transforms, index 2 returns null, while a
		// negative index reaches ArrayList.get, which throws IndexOutOfBoundsException.
		if( nIndex >= countTransform() )
		{
			return null;
		}

		return m_vTransformAlgorithmsForContent.get(nIndex);
	}

	public final String getContentTargetId()
	{
		return m_sContentId;
	}

	public final String getContentTargetTagName()
	{
		return m_sContentTagName;
	}

	public final int getContentTargetTagIndex()
	{
		return m_nContentTagIndex;
	}

	/**
	 * 署名対象の変換アルゴリズム数を取得します
	 * @see jp.co.lorlalin.security.xades.config.sign.XAdESTransformConfiguration
	 * @return 変換アルゴリズム数
	 */
	public final int countTransform()
	{
		return m_vTransformAlgorithmsForContent.size();
	}
}
