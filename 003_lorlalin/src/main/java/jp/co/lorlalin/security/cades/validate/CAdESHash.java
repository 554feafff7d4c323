/*
 * Wraps a certificate hash as an octet-string value, adding nothing to CAdESOctetString; both
 * ESSCertID classes build it from encoded bytes.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;

public class CAdESHash extends CAdESOctetString
					   implements CAdESObject {

	public CAdESHash() {
		/** nothing to do */
	}

	public CAdESHash(byte[] bBinary)
			  throws CAdESParameterException,
			  		 CAdESValidateException {

		super(bBinary);
	}

}
