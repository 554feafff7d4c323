/*
 * A timestamp attribute bound to one fixed attribute-type OID: the no-argument constructor creates
 * it with that OID, and the decoding constructor accepts only encodings that carry it.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 *	SignatureTimeStampAttributeデータクラス
 */
public class CAdESSignatureTimeStampAttribute extends AbstractCAdESTimeStampAttribute
{
	private static final String ERRMSG_01 = "指定されたAttributeはSignatureTimeStampではありません";
	
	public CAdESSignatureTimeStampAttribute()
		throws CAdESParameterException, CAdESValidateException
	{
		super("1.2.840.113549.1.9.16.2.14");
	}
	public CAdESSignatureTimeStampAttribute(byte[] bEncoded)
		throws CAdESValidateException, CAdESParameterException
	{
		super(bEncoded);
			
		// After the superclass decodes the bytes, any other OID, compared ignoring case, is
		// rejected with a logged CAdESValidateException.
		if (getAttrTypeOIDString().equalsIgnoreCase("1.2.840.113549.1.9.16.2.14"))
		{
			return;
		}
		
		CAdESValidateException e = new CAdESValidateException(ERRMSG_01);
		CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
		throw e;
	}
}
