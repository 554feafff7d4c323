/*
 * Represents a signing certificate structure whose entries are CAdESOtherCertID values, passing
 * the encoding to AbstractCAdESSigningCertificate. The three overrides supply the entry-specific
 * steps. newCertID builds one entry from its bytes, getEncodedCertID turns an entry back into
 * bytes through the entry's own encode, and getName returns the fixed label held in NAME.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

public class CAdESOtherSigningCertificate extends AbstractCAdESSigningCertificate<CAdESOtherCertID> implements
        CAdESObject
{
    private final static String NAME = "OtherSigningCertificate";

    public CAdESOtherSigningCertificate(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException
    {
        super(bEncoded);
    }

    @Override
    protected final byte[] getEncodedCertID(CAdESOtherCertID oOtherCertID) throws CAdESValidateException,
            CAdESCallingSequenceException
    {
        return oOtherCertID.encode();
    }

    @Override
    protected final String getName()
    {
        return NAME;
    }

    @Override
    protected final CAdESOtherCertID newCertID(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException
    {
        return new CAdESOtherCertID(bEncoded);
    }
}
