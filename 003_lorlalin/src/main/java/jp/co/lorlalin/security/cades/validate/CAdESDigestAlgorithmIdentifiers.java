/*
 * Specializes the AbstractCAdESSetOf container to digest algorithm identifiers by overriding its
 * hooks. decodeComponent turns one element's bytes into a CAdESDigestAlgorithmIdentifier, and
 * encodeComponent returns that element's own encoding. The byte-array constructor passes the whole
 * encoding to AbstractCAdESSetOf.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

public class CAdESDigestAlgorithmIdentifiers extends AbstractCAdESSetOf<CAdESDigestAlgorithmIdentifier> {
    private ASN1BEREncoder m_oEncoder;

    public CAdESDigestAlgorithmIdentifiers() {
    }

    public CAdESDigestAlgorithmIdentifiers(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        super(bEncoded);
    }

    @Override
    protected final CAdESDigestAlgorithmIdentifier decodeComponent(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        return new CAdESDigestAlgorithmIdentifier(bEncoded);
    }

    @Override
    protected final byte[] encodeComponent(CAdESDigestAlgorithmIdentifier oCAdESObject) throws CAdESValidateException, CAdESCallingSequenceException {
        return oCAdESObject.encode();
    }

    @Override
    protected final ASN1BEREncoder getEncoder() {
        // Created on the first request and reused after that, so one encoder serves every later
        // call on this set.
        if (this.m_oEncoder == null) {
            this.m_oEncoder = new ASN1BEREncoder();
        }

        return this.m_oEncoder;
    }
}
