/*
 * Wraps the signing-time attribute as a single-value attribute whose value is a CAdESSigningTime.
 * The generic attribute handling comes from AbstractCAdESSingleValueAttribute, and this class
 * supplies the type OID and the value decoder.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * SigningTime attribute class.
 * <p>
 * This class implements SigningTime attribute.<br>
 * This class is specialized the CAdESSingleValueAttribute class.
 *
 */
public class CAdESSigningTimeAttribute extends AbstractCAdESSingleValueAttribute<CAdESSigningTime> {

    /**
     * Constructor.
     * <p>
     * Create object to newly to be managed from APL.
     * </p>
     *
     * @throws  CAdESParameterException  Fail to set an attribute value.
     * @throws  CAdESValidateException  Can't get OID. 
     */
    public CAdESSigningTimeAttribute() throws CAdESParameterException, CAdESValidateException {
        // The dotted OID is the PKCS #9 signing-time attribute type, used for attributes built
        // through this constructor.
        super("1.2.840.113549.1.9.5");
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
    public CAdESSigningTimeAttribute(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // The base class parses the encoded attribute, and any failure propagates unchanged.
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
    protected final CAdESSigningTime newValueInstance(byte[] bEncoded) throws CAdESValidateException,
            CAdESParameterException {
        // The value must be a UTCTime or GeneralizedTime. Any other tag makes CAdESSigningTime
        // throw CAdESValidateException here.
        return new CAdESSigningTime(bEncoded);
    }

}
