/*
 * Wraps the version-2 signing-certificate attribute as an attribute holding a single
 * CAdESSigningCertificateV2 value. AbstractCAdESSingleValueAttribute does the generic attribute
 * handling. This class fixes the type OID for newly built attributes and provides newValueInstance
 * so the value bytes become the typed object. Use the no-argument constructor to start a new
 * attribute and the byte-array constructor to read an encoded one.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * SigningCertificateV2 attribute class.
 * <p>
 * This class implements SigningCertificateV2 attribute (RFC5035 [4]).
 <pre>
 id-aa-signingCertificateV2   OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1)
                                                    pkcs-9(9) smime(16) id-aa(2) 47 }

 SigningCertificateV2 ::=  SEQUENCE {
                              certs        SEQUENCE OF ESSCertIDv2,
                              policies     SEQUENCE OF PolicyInformation OPTIONAL }
                              ::= ESSCertIDv2 = SEQUENCE {
                              hashAlgorithm            AlgorithmIdentifier
                              DEFAULT { algorithm id-sha256 }
                              certHash                 Hash,
                              issuerSerial             IssuerSerial OPTIONAL }
 </pre>
 * This class is specialized the CAdESSingleValueAttribute class.
 * 
 */
public class CAdESSigningCertificateV2Attribute extends AbstractCAdESSingleValueAttribute<CAdESSigningCertificateV2> {
    /**
     * Constructor.
     * <p>
     * Create object to newly to be managed from APL.
     * </p>
     *
     * @throws  CAdESParameterException  Fail to set an attribute value.
     * @throws  CAdESValidateException  Can't get OID. 
     */
    public CAdESSigningCertificateV2Attribute() throws CAdESParameterException, CAdESValidateException {
        // This is the id-aa-signingCertificateV2 OID from the ASN.1 above, ending in id-aa(2) 47.
        // CAdESValidateUtil.existSigningCertificate looks for this exact string, so the two must
        // stay equal.
        super("1.2.840.113549.1.9.16.2.47");
    }

    /**
     * Constructor.
     * <p>
     * Instantiate BER encoded data.
     * </p>
     *
     * @param  bEncoded  BER encoded data.
     *
     * @throws  CAdESValidateException  Fail to parse BER data.
     * @throws  CAdESParameterException  bEncoded is null.
     * or bEncoded length is zero,
     * or bEncoded is not encoded data.
     */
    public CAdESSigningCertificateV2Attribute(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // Parsing is delegated to the base class, and any failure there is thrown straight
        // through.
        super(bEncoded);
    }

    /**
     * Decode BER encoded data to the attribute value of this attribute.
     *
     * @param  bEncoded  BER encoded data.
     *
     * @return  An attribute value of this attribute.
     *
     * @throws  CAdESValidateException  Fail to decode BER data, can't get OID.
     * @throws  CAdESParameterException  bEncoded is null.
     * or bEncoded length is zero,
     * or bEncoded is not encoded data.
     */
    @Override
    protected final CAdESSigningCertificateV2 newValueInstance(byte[] bEncoded) throws CAdESValidateException,
            CAdESParameterException {
        // Each call creates a new CAdESSigningCertificateV2, whose constructor parses the
        // ESSCertIDv2 list.
        return new CAdESSigningCertificateV2(bEncoded);
    }
}
