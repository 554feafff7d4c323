/*
 * A signed-attributes collection with no behavior of its own: one constructor starts empty and the
 * other decodes bytes, and both delegate to AbstractCAdESAttributes.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 *	SignedAttributesデータクラス
 */																							
public class CAdESSignedAttributes
	extends AbstractCAdESAttributes															
{	
	public CAdESSignedAttributes()
	{
		super();
	}
	public CAdESSignedAttributes(byte[] bEncoded)
		throws CAdESValidateException, CAdESParameterException
	{
		super(bEncoded);
	}
}
