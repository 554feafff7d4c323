/*
 * Models a single-valued attribute whose value is a CAdESOtherSigningCertificate. The no-argument
 * constructor fixes the attribute type OID given to the superclass, and the byte constructor
 * passes an encoded attribute on. newValueInstance is the hook that turns value bytes into the
 * certificate object.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

public class CAdESOtherSigningCertificateAttribute extends
        AbstractCAdESSingleValueAttribute<CAdESOtherSigningCertificate>
{
    public CAdESOtherSigningCertificateAttribute() throws CAdESParameterException, CAdESValidateException
    {
        super("1.2.840.113549.1.9.16.2.19");
    }

    public CAdESOtherSigningCertificateAttribute(final byte[] bEncoded) throws CAdESValidateException,
            CAdESParameterException
    {
        super(bEncoded);
    }

    @Override
    protected final CAdESOtherSigningCertificate newValueInstance(final byte[] bEncoded) throws CAdESValidateException,
            CAdESParameterException
    {
        return new CAdESOtherSigningCertificate(bEncoded);
    }
}
