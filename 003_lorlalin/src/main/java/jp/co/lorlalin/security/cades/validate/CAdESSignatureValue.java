/*
 * An octet string used as a signature value and marked as a CAdESObject; construction from bytes
 * is handled entirely by CAdESOctetString.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;

/**
 *	SignatureValueデータクラス
 */

public class CAdESSignatureValue extends CAdESOctetString implements CAdESObject
{
	public CAdESSignatureValue(byte[] bBinary)
		throws CAdESParameterException, CAdESValidateException
	{
		super(bBinary);
	}		
}
