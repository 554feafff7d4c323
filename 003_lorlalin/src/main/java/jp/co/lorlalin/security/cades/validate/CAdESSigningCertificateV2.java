/*
 * Represents the value of the version-2 signing-certificate attribute, whose certs list holds
 * ESSCertIDv2 entries. Unlike version 1, each entry can name its hash algorithm, which defaults to
 * SHA-256 in the ASN.1. As with the version-1 class, AbstractCAdESSigningCertificate does the
 * parsing and list handling. This subclass only supplies the conversions between bytes and
 * CAdESESSCertIDV2 and the name it reports. Instances can only be built from encoded bytes.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * SigningCertificateV2 Attribute.
 * <p>
 * Defined for the SigningCertificate Attribute of RFC5035 [4].
 <pre>
 id-aa-signingCertificateV2   OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1)
                                                    pkcs-9(9) smime(16) id-aa(2) 47 }

 SigningCertificateV2 ::= SEQUENCE {
                              certs        SEQUENCE OF ESSCertIDv2,
                              policies     SEQUENCE OF PolicyInformation OPTIONAL }
                              ::= ESSCertIDv2 = SEQUENCE {
                              hashAlgorithm            AlgorithmIdentifier
                              DEFAULT { algorithm id-sha256 }
                              certHash                 Hash,
                              issuerSerial             IssuerSerial OPTIONAL }
 </pre>
 * 
 */
public class CAdESSigningCertificateV2 extends AbstractCAdESSigningCertificate<CAdESESSCertIDV2> implements
        CAdESObject {

    /** Attribute name. */
    private static final String NAME = "SigningCertificateV2";

    /**
     * Constructor.<br>
     * Initialize the SigningCertificateV2 object from the BER encoded data.
     *
     * @param  bEncoded  BER encoded data.
     *
     * @throws CAdESValidateException  Fail to parse ASN.1 BER data.
     * @throws CAdESParameterException  bEncoded is null, or bEncoded length is zero, not encoded data.
     */
    public CAdESSigningCertificateV2(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // The base class parses the sequence and each entry, so a bad entry makes this constructor
        // throw.
        super(bEncoded);
    }

    /**
     * Get BER code from CertID.
     *
     * @param  oESSCertIDV2  CertID
     *
     * @return  BER code
     *
     * @throws CAdESCallingSequenceException  oESSCertIDV2 is not encoded.
     * @throws CAdESValidateException  Fail to encode ASN.1 BER data.
     */
    @Override
    protected final byte[] getEncodedCertID(CAdESESSCertIDV2 oESSCertIDV2) throws CAdESValidateException,
            CAdESCallingSequenceException {
        // The entry encodes itself, so a CAdESCallingSequenceException or CAdESValidateException
        // from CAdESESSCertIDV2.encode passes through as is.
        return oESSCertIDV2.encode();
    }

    /**
     * Get attribute name.
     *
     * @return  Attribute name
     */
    @Override
    protected final String getName() {
        // Returns "SigningCertificateV2", which keeps this form distinct from the version-1 class,
        // which returns "SigningCertificate".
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
    protected final CAdESESSCertIDV2 newCertID(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // Every entry becomes a new CAdESESSCertIDV2 built from its own bytes, and any default for
        // hashAlgorithm is handled there, not here.
        return new CAdESESSCertIDV2(bEncoded);
    }
}
