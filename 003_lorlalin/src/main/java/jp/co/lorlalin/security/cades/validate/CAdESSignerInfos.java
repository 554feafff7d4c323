/*
 * Holds the SET OF SignerInfo of a CMS signed-data structure as a typed list of CAdESSignerInfo
 * objects. The generic set handling comes from AbstractCAdESSetOf, and this class supplies the
 * three per-element hooks. decodeComponent turns one element's bytes into a CAdESSignerInfo, and
 * encodeComponent turns an element back into bytes by asking it to encode itself. getEncoder hands
 * the base class one ASN1BEREncoder, created on first use and then kept for the life of the
 * object.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * SignerInfos class.
 * <p>
 * Defined for the SignerInfos class of RFC3852 [5.3].
 <pre>
 SignerInfos%{CMS}:05.03% ::= SET OF SignerInfo%{CMS}:05.03%
 </pre>
 * 
 */
public class CAdESSignerInfos extends AbstractCAdESSetOf<CAdESSignerInfo> {

    /** ASN.1 encoder. */
    private ASN1BEREncoder m_oEncoder;

    /**
     * Constructor.
     */
    public CAdESSignerInfos() {
        // Builds an empty set with no decoding, so elements can only come from later additions
        // through the base class.
        super();
    }

    /**
     * Constructor.<br>
     * Initialize the signer information object from the BER encoded signer information.
     *
     * @param  bEncoded  A BER encoded signer information of CAdES signature.
     *
     * @throws  CAdESValidateException  If parsing BER code of CAdES signature is failed.
     * @throws  CAdESParameterException  bEncoded is null or zero length byte array or not encoded data.
     */
    public CAdESSignerInfos(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        // Parsing is done by the base class, and any exception from a malformed element escapes
        // this constructor, so a set that failed to decode is never handed back.
        super(bEncoded);
    }

    /**
     * Decode BER encoded bytes to signer information object.
     * <p>
     * This method is used with getComponent and setComponent. 
     * And, 
     * it is called from CAdESSignerInfos constructor if an argument is byte[] type.
     * 
     *
     * @param  bEncoded  BER encoded data.
     *
     * @throws  CAdESValidateException  Interface failed to decode BER.
     * @throws  CAdESParameterException  bEncoded is null, or bEncoded length is zero, not encoded data.
     */
    @Override
    protected final CAdESSignerInfo decodeComponent(byte[] bEncoded) throws CAdESValidateException,
            CAdESParameterException {
        // Each call builds a new CAdESSignerInfo from the given bytes. Null, empty or undecodable
        // input fails inside that constructor, not here.
        return new CAdESSignerInfo(bEncoded);
    }

    /**
     * BER encode signer information object.
     * <p>
     * This method is used with getComponent and setComponent. 
     * And, 
     * it is called from encode().
     * 
     *
     * @param  oCAdESObject  Signer information object.
     *
     * @return  BER encoded data.
     *
     * @throws  CAdESCallingSequenceException   Not encoded data.
     * @throws  CAdESValidateException  Interface failed to encode BER.
     */
    @Override
    protected final byte[] encodeComponent(CAdESSignerInfo oCAdESObject) throws CAdESValidateException,
            CAdESCallingSequenceException {
        // Encoding is left to the element itself, so CAdESValidateException and
        // CAdESCallingSequenceException from CAdESSignerInfo.encode reach the caller unchanged.
        return oCAdESObject.encode();
    }

    /**
     * Can be reduced resource creating ASN.1 encoder 
     * because the object returned from this method is held within the class.
     * <p>
     * getEncoder is created the ASN.1 encoder
     * for the first time it operates. 
     * Retain this encoder and return.
     * It is used with AbstractSetOf.
     * 
     *
     * @return  ASN.1 encoder.
     */
    @Override
    protected final ASN1BEREncoder getEncoder() {

        // The field starts null, so only the first call creates the encoder and every later call
        // returns that same instance.
        if (m_oEncoder == null) {
            m_oEncoder = new ASN1BEREncoder();
        }

        return m_oEncoder;
    }
}
