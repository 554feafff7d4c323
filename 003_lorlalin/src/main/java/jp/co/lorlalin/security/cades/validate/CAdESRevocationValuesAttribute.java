/*
 * Wraps a revocation values object as a single-value attribute identified by a fixed OID, and
 * supplies the superclass with the factory that decodes its value.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 *	RevocationValuesAttributeデータクラス
 */
public class CAdESRevocationValuesAttribute
	extends AbstractCAdESSingleValueAttribute<CAdESRevocationValues>
{
	public CAdESRevocationValuesAttribute()
		throws CAdESParameterException, CAdESValidateException
	{
		super("1.2.840.113549.1.9.16.2.24");
	}
	public CAdESRevocationValuesAttribute(byte[] bEncoded)
		throws CAdESValidateException, CAdESParameterException 
	{
		super(bEncoded);
	}
	
	@Override
	protected final CAdESRevocationValues newValueInstance(byte[] bEncoded)
		throws CAdESParameterException, CAdESValidateException
	{
		// Decodes the attribute value bytes with CAdESRevocationValues, so its element count,
		// order and CRL checks all apply.
		return new CAdESRevocationValues(bEncoded);	
	}
}
