/*
 * Pairs an int type code with a value for sign-condition elements. The code gives the type no
 * meaning and never checks it. validate chooses a check from the value's runtime type: a
 * configuration value is validated in turn, and any other value need only be non-null.
 */
package jp.co.lorlalin.security.xades.config.sign;

import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;

/**
 * 署名条件文字列要素の種類とその値保持を行う抽象クラスです。 <br>
 * <br>
 */
public abstract class AbstractXAdESSignElementTypeAndValue
		extends AbstractXAdESSignConfigurationBase
		implements XAdESSignConfigurationBase
{
	// --------------------------------------------------------------------------
	
	/**
	 * 署名条件要素の種類
	 */
	private int m_nType;
	
	/**
	 * 署名条件要素の値
	 */
	private Object m_oValue;
	
	/**
	 * 基底クラスです。
	 * @param nType 要素の種類を指定します。
	 * @param oValue 要素の値を指定します。
	 */
	public AbstractXAdESSignElementTypeAndValue( int nType, Object oValue )
	{
		// Both values are stored as given, and the value is checked only in validate.
		m_nType = nType;
		m_oValue = oValue;
	}
	
	// --------------------------------------------------------------------------
	// AbstractXAdESSignConfigurationBase
	
	public void validate() throws XAdESSignOnDemandException
	{
		// instanceof is false for null, so a null value takes the else branch, where
		// checkNonValidatableMember rejects it.
		if( m_oValue instanceof XAdESSignConfigurationBase )
		{
			checkValidatableMember( (XAdESSignConfigurationBase) m_oValue , false ,
					"AbstractXAdESSignElementTypeAndValueの値" );
		}
		else
		{
			checkNonValidatableMember( m_oValue , "AbstractXAdESSignElementTypeAndValueの値" );
		}
	}

	// --------------------------------------------------------------------------
	
	/**
	 * この要素の種類を取得します。
	 * @return 要素の種類
	 */
	public final int getType()
	{
		return m_nType;
	}
	
	/**
	 * この要素の値を取得します。
	 * @return 要素の値
	 */
	public final Object getValue()
	{
		return m_oValue;
	}
}
