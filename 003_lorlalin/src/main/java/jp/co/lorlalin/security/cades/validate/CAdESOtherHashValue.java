/*
 * Holds a hash value as an octet string and adds nothing to CAdESOctetString except being a
 * CAdESObject. Both constructors only delegate, with the byte form passing its array straight to
 * the superclass.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESOctetString;

public class CAdESOtherHashValue extends CAdESOctetString implements CAdESObject
{
    public CAdESOtherHashValue()
    {
        super();
    }

    public CAdESOtherHashValue(byte[] bBinary) throws CAdESParameterException, CAdESValidateException
    {
        super(bBinary);
    }
}
