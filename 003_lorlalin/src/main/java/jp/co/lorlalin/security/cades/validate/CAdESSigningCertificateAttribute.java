/*
 * Wraps the signing-certificate attribute as an attribute that carries exactly one value, a
 * CAdESSigningCertificate. AbstractCAdESSingleValueAttribute does the attribute-level work. This
 * class fixes the attribute type OID for new instances and supplies newValueInstance, which turns
 * value bytes into the typed object. The no-argument constructor starts an attribute of this type,
 * and the byte-array constructor parses an existing encoded attribute.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * SigningCertificate attribute class.
 * <p>
 * This class implements SigningCertificate attribute (RFC5035 [4]).
 <pre>
 id-aa-signingCertificate OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1)
                                                pkcs-9(9) smime(16) id-aa(2) 12 }

 SigningCertificate ::=  SEQUENCE {
                              certs        SEQUENCE OF ESSCertID,
                              policies     SEQUENCE OF PolicyInformation OPTIONAL }
                              ::= ESSCertID = SEQUENCE {
                              certHash                 Hash,
                              issuerSerial             IssuerSerial OPTIONAL }
 </pre>
 * This class is specialized the CAdESSingleValueAttribute class.
 * 
 */
public class CAdESSigningCertificateAttribute extends AbstractCAdESSingleValueAttribute<CAdESSigningCertificate> {

    /**
     * Constructor.
     * <p>
     * Create object to newly to be managed from APL.
     * </p>
     *
     * @throws  CAdESParameterException  Fail to set an attribute value.
     * @throws  CAdESValidateException  Can't get OID. 
     */
    public CAdESSigningCertificateAttribute() throws CAdESParameterException, CAdESValidateException {
        // This is the id-aa-signingCertificate OID from the ASN.1 above, ending in id-aa(2) 12. It
        // must stay byte-for-byte equal to the string that
        // CAdESValidateUtil.existSigningCertificate compares against, or that check will miss
        // attributes built here.
        super("1.2.840.113549.1.9.16.2.12");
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
    public CAdESSigningCertificateAttribute(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // The base class parses the encoded attribute, and its exceptions propagate unchanged.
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
    protected final CAdESSigningCertificate newValueInstance(byte[] bEncoded) throws CAdESValidateException,
            CAdESParameterException {
        // Each call yields a new CAdESSigningCertificate, whose own constructor parses the certs
        // list into CAdESESSCertID entries.
        return new CAdESSigningCertificate(bEncoded);
    }
}
