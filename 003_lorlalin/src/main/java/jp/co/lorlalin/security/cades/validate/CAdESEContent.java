/*
 * Adds no behaviour of its own: storing and checking the bytes comes from CAdESOctetString, and
 * this type only makes that octet string a CAdESObject.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;

public class CAdESEContent extends CAdESOctetString implements CAdESObject {
    public CAdESEContent() {
    }

    public CAdESEContent(byte[] bBinary) throws CAdESParameterException, CAdESValidateException {
        super(bBinary);
    }
}
