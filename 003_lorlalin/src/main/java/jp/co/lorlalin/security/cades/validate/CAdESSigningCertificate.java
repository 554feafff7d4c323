/*
 * Represents the value of the version-1 signing-certificate attribute, whose certs list holds
 * ESSCertID entries. Parsing of the whole structure and handling of the list live in
 * AbstractCAdESSigningCertificate. This subclass only plugs in how one entry is built from bytes
 * as a CAdESESSCertID, how an entry is turned back into bytes, and the name it reports. It has
 * only a byte-array constructor, so every instance comes from encoded data.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * SigningCertificate Attribute.
 * <p>
 * Defined for the SigningCertificate Attribute of RFC5035 [4].
 <pre>
 id-aa-signingCertificate OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1)
                                                pkcs-9(9) smime(16) id-aa(2) 12 }

 SigningCertificate ::= SEQUENCE {
                              certs        SEQUENCE OF ESSCertID,
                              policies     SEQUENCE OF PolicyInformation OPTIONAL }
                              ::= ESSCertID = SEQUENCE {
                              certHash                 Hash,
                              issuerSerial             IssuerSerial OPTIONAL }
 </pre>
 * 
 */
public class CAdESSigningCertificate extends AbstractCAdESSigningCertificate<CAdESESSCertID> {

    /** Attribute name */
    private static final String NAME = "SigningCertificate";

    /**
     * Constructor.<br>
     * Initialize object from the BER encoded data.
     *
     * @param  bEncoded  BER encoded data.
     *
     * @throws CAdESValidateException  Fail to parse ASN.1 BER data.
     * @throws CAdESParameterException  bEncoded is null, or bEncoded length is zero, not encoded data.
     */
    public CAdESSigningCertificate(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // All parsing happens in the base class, and any decoding failure of the sequence or of an
        // entry propagates out of here.
        super(bEncoded);
    }

    /**
     * Get BER code from CertID.
     *
     * @param  oESSCertID  CertID
     *
     * @return  BER code
     *
     * @throws CAdESCallingSequenceException  oESSCertID is not encoded.
     * @throws CAdESValidateException  Fail to encode ASN.1 BER data.
     */
    @Override
    protected final byte[] getEncodedCertID(CAdESESSCertID oESSCertID) throws CAdESValidateException,
            CAdESCallingSequenceException {
        // The entry encodes itself, so its exceptions pass through untouched.
        return oESSCertID.encode();
    }

    /**
     * Get attribute name.
     *
     * @return  Attribute name
     */
    @Override
    protected final String getName() {
        // Reports the fixed label "SigningCertificate", which differs from the V2 class's label so
        // the two kinds can be told apart.
        return NAME;
    }

    /**
     * Interface for instantiating CertID object from ASN.1 BER data.
     *
     * @param  bEncoded  ASN.1 BER data.
     *
     * @return  CertID
     *
     * @throws CAdESValidateException  Fail to decode ASN.1 BER data.
     * @throws CAdESParameterException  bEncoded is null.
     */
    @Override
    protected final CAdESESSCertID newCertID(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // Every entry becomes a new CAdESESSCertID built from its own bytes. A null or malformed
        // entry fails in that constructor.
        return new CAdESESSCertID(bEncoded);
    }
}
