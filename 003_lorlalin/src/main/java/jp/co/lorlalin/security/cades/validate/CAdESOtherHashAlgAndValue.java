/*
 * Decodes and re-encodes a two-element ASN.1 sequence: a hash algorithm identifier followed by a
 * hash value octet string. Decoding walks the sequence in order. The first element goes to
 * CAdESAlgorithmIdentifier, and the re-encoded bytes of the second go to CAdESOtherHashValue.
 * encode reverses this by decoding each component's own encoding back into ASN.1 objects and
 * wrapping them in a new sequence. Both fields are set once a constructor returns. Toolkit
 * decoding or encoding failures surface as a CAdESValidateException that carries the toolkit error
 * as its cause.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

public class CAdESOtherHashAlgAndValue implements CAdESObject
{
    private final static String ERRMSG_01 = "OtherHashAlgAndValue\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    private final static String ERRMSG_02 = "OtherHashAlgAndValue\u306eencode\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    private final static String ERRMSG_03 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u307e\u305f\u306f\u914d\u5217\u306e\u30b5\u30a4\u30ba\u304c0\u3067\u3059";
    private final static String ERRMSG_04 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059";
    private final static String ERRMSG_05 = "OtherHashAlgAndValue\u306e\u8981\u7d20\u6570\u304c\u4e0d\u6b63\u3067\u3059";
    private CAdESAlgorithmIdentifier m_oHashAlgorithm = null;

    private CAdESOtherHashValue m_oHashValue = null;

    /**
     * The exact element count required when decoding; a one-element sequence, or one with a
     * trailing third element, is rejected.
     */
    private static final int SIZE_SEQ = 2;

    public CAdESOtherHashAlgAndValue(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException
    {
        if (CAdESUtil.isNull(bEncoded)) {
            CAdESParameterException e = new CAdESParameterException("\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u307e\u305f\u306f\u914d\u5217\u306e\u30b5\u30a4\u30ba\u304c0\u3067\u3059");
            CAdESLogManager.getLogger().log(Level.SEVERE, "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u307e\u305f\u306f\u914d\u5217\u306e\u30b5\u30a4\u30ba\u304c0\u3067\u3059", e);
            throw e;
        }

        Exception oCatchedEx = null;

        try {
            // The encoder is needed because the second element is turned back into bytes, which is
            // what the CAdESOtherHashValue constructor takes.
            ASN1BEREncoder oDEnc = new ASN1BEREncoder();
            ASN1Sequence oOtherHashAlgVal = new ASN1Sequence(bEncoded, new ASN1BERDecoder());
            int nSize = oOtherHashAlgVal.size();

            if (nSize != CAdESOtherHashAlgAndValue.SIZE_SEQ) {
                CAdESValidateException e = new CAdESValidateException("OtherHashAlgAndValue\u306e\u8981\u7d20\u6570\u304c\u4e0d\u6b63\u3067\u3059");
                CAdESLogManager.getLogger().log(Level.SEVERE, "OtherHashAlgAndValue\u306e\u8981\u7d20\u6570\u304c\u4e0d\u6b63\u3067\u3059", e);
                throw e;
            }

            // getNextElement advances through the sequence, so these two calls must stay in this
            // order: the first returns the algorithm, the second the hash value.
            this.setHashAlgorithmPrv(new CAdESAlgorithmIdentifier(oOtherHashAlgVal.getNextElement()));
            this.setHashValuePrv(new CAdESOtherHashValue(oOtherHashAlgVal.getNextElement().encode(oDEnc)));
        }
        catch (ASN1DecodingException e) {
            oCatchedEx = e;
        }
        catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }

        // Logged once as a warning with the raw toolkit error, then again as severe with the
        // wrapping exception that is thrown.
        if (oCatchedEx != null) {
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, "OtherHashAlgAndValue\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f", oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException("OtherHashAlgAndValue\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
            ee.initCause(oCatchedEx);
            oLog.log(Level.SEVERE, "OtherHashAlgAndValue\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
            throw ee;
        }
    }

    /**
     * Both parts must be non-null; if either is null, construction stops before any field is set.
     */
    public CAdESOtherHashAlgAndValue(final CAdESAlgorithmIdentifier oHashAlgorithm, final CAdESOtherHashValue oHashValue) throws CAdESParameterException
    {
        if (CAdESUtil.isNull(oHashAlgorithm) || CAdESUtil.isNull(oHashValue)) {
            CAdESParameterException e = new CAdESParameterException("\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059");
            CAdESLogManager.getLogger().log(Level.SEVERE, "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059", e);
            throw e;
        }

        setHashAlgorithmPrv(oHashAlgorithm);
        setHashValuePrv(oHashValue);
    }

    @Override
    public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException
    {
        Exception oCatchedEx = null;
        byte[] bEncoded = null;

        try {
            ASN1BERDecoder oDDec = new ASN1BERDecoder();
            ASN1BEREncoder oDEnc = new ASN1BEREncoder();
            ASN1Sequence oOtherHashAlgVal = new ASN1Sequence();

            // Each component's encoding is decoded again with one shared BER decoder so the
            // sequence can hold it as an ASN.1 object. The algorithm is added first and the value
            // second, the order the byte constructor reads them back in.
            oOtherHashAlgVal.addElement(new X509AlgorithmIdentifier(this.getHashAlgorithm().encode(), oDDec));

            // Held as ASN1Any, so the value's existing encoding, tag included, is carried into the
            // sequence unchanged.
            oOtherHashAlgVal.addElement(new ASN1Any(this.getOtherHashValue().encode(), oDDec));

            bEncoded = oOtherHashAlgVal.encode(oDEnc);
        }
        catch (ASN1DecodingException e) {
            oCatchedEx = e;
        }
        catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }

        // Same logging and wrapping as the decoding constructor; on success, bEncoded holds the
        // encoding of the whole sequence.
        if (oCatchedEx != null) {
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, "OtherHashAlgAndValue\u306eencode\u306b\u5931\u6557\u3057\u307e\u3057\u305f", oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException("OtherHashAlgAndValue\u306eencode\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
            ee.initCause(oCatchedEx);
            oLog.log(Level.SEVERE, "OtherHashAlgAndValue\u306eencode\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
            throw ee;
        }

        return bEncoded;
    }

    public final CAdESAlgorithmIdentifier getHashAlgorithm()
    {
        return m_oHashAlgorithm;
    }

    public final String getHashAlgorithmOIDString()
    {
        // Reads the field directly; both constructors leave it non-null.
        return m_oHashAlgorithm.getAlgorithmOIDString();
    }

    public final CAdESOtherHashValue getOtherHashValue()
    {
        return m_oHashValue;
    }

    private void setHashAlgorithmPrv(CAdESAlgorithmIdentifier hashAlgorithm)
    {
        m_oHashAlgorithm = hashAlgorithm;
    }

    private void setHashValuePrv(CAdESOtherHashValue hashValue)
    {
        m_oHashValue = hashValue;
    }
}
