/*
 * Adds no behavior to CAdESAlgorithmIdentifier: both constructors, one from an already parsed
 * ASN1Object and one from encoded bytes, pass straight to the superclass, which does all parsing
 * and checking.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 *	SignatureAlgorithmIdentifierデータクラス
 */
public class CAdESSignatureAlgorithmIdentifier extends CAdESAlgorithmIdentifier
{
	public CAdESSignatureAlgorithmIdentifier(ASN1Object asn1Object)
		throws CAdESValidateException, CAdESParameterException
	{
		super(asn1Object);
	}
	public CAdESSignatureAlgorithmIdentifier(byte[] bBinary)
		throws CAdESValidateException, CAdESParameterException
	{
		super(bBinary);
	}
}
