/*
 * Holds a value in one of two forms: a bare hash octet string, or a sequence that pairs a hash
 * algorithm with its value. When decoding from bytes, the outer ASN.1 tag decides the form, and
 * the whole encoding is handed to that component's own constructor. Every constructor sets exactly
 * one of the two fields. Each accessor checks the SHA-1 field first and otherwise uses the
 * algorithm-and-value field.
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
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

public class CAdESOtherHash implements CAdESObject
{
    private final static String ERRMSG_01 = "OtherHash\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    private final static String ERRMSG_03 = "OtherHash\u306edecode\u3067\u4e88\u671f\u305b\u306c\u30bf\u30b0\u3092\u691c\u51fa\u3057\u307e\u3057\u305f";
    private final static String ERRMSG_04 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u307e\u305f\u306f\u914d\u5217\u306e\u30b5\u30a4\u30ba\u304c0\u3067\u3059";
    private final static String ERRMSG_05 = "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059";
    /**
     * Universal tag numbers compared against the decoded outer element: 16 is the ASN.1 SEQUENCE
     * tag, and 4 below is the OCTET STRING tag.
     */
    private static final int TAG_NUM_OTHER_HASH_ALG_AND_VALUE = 16;

    private static final int TAG_NUM_SHA1_HASH = 4;

    /**
     * Values returned by getType; they match the tag numbers above.
     */
    public static final int TYPE_OTHER_HASH_ALG_AND_VALUE = 16;

    public static final int TYPE_SHA1_HASH = 4;

    private CAdESOtherHashAlgAndValue m_oOtherHash = null;

    /**
     * Non-null only for the octet string form, which is why every accessor tests this field first.
     */
    private CAdESOtherHashValue m_oSha1Hash = null;

    /**
     * Decodes the bytes just far enough to read the outer tag, then passes the complete original
     * encoding, tag included, to the matching component. For example, bytes starting 0x04 select
     * the SHA-1 form, and bytes starting 0x30 have tag number 16 and select the sequence form. A
     * null or empty array is rejected before any decoding.
     */
    public CAdESOtherHash(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException
    {
        if (CAdESUtil.isNull(bEncoded)) {
            CAdESParameterException e = new CAdESParameterException("\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u307e\u305f\u306f\u914d\u5217\u306e\u30b5\u30a4\u30ba\u304c0\u3067\u3059");
            CAdESLogManager.getLogger().log(Level.SEVERE, "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u307e\u305f\u306f\u914d\u5217\u306e\u30b5\u30a4\u30ba\u304c0\u3067\u3059", e);
            throw e;
        }

        Exception oCatchedEx = null;

        try {
            ASN1Any oOtherHash = new ASN1Any(bEncoded, new ASN1BERDecoder());

            if (oOtherHash.equalTagNumber(CAdESOtherHash.TAG_NUM_SHA1_HASH)) {
                setSha1HashPrv(new CAdESOtherHashValue(bEncoded));
            }
            else if (oOtherHash.equalTagNumber(CAdESOtherHash.TAG_NUM_OTHER_HASH_ALG_AND_VALUE)) {
                setOtherHashPrv(new CAdESOtherHashAlgAndValue(bEncoded));
            }
            else {
                // Any other tag is rejected here; this exception is not caught below, because the
                // catch handles only decoding failures.
                CAdESValidateException ee = new CAdESValidateException("OtherHash\u306edecode\u3067\u4e88\u671f\u305b\u306c\u30bf\u30b0\u3092\u691c\u51fa\u3057\u307e\u3057\u305f");
                Logger oLog = CAdESLogManager.getLogger();
                oLog.log(Level.SEVERE, "OtherHash\u306edecode\u3067\u4e88\u671f\u305b\u306c\u30bf\u30b0\u3092\u691c\u51fa\u3057\u307e\u3057\u305f", ee);
                throw ee;
            }
        }
        catch (ASN1DecodingException e) {
            oCatchedEx = e;
        }

        // The raw decoding error is logged as a warning, then wrapped as the cause of a validation
        // exception that is logged as severe and thrown.
        if (oCatchedEx != null) {
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, "OtherHash\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f", oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException("OtherHash\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
            ee.initCause(oCatchedEx);
            oLog.log(Level.SEVERE, "OtherHash\u306edecode\u306b\u5931\u6557\u3057\u307e\u3057\u305f", ee);
            throw ee;
        }
    }

    /**
     * Builds the sequence form directly; a null argument is rejected, and the SHA-1 field stays
     * null.
     */
    public CAdESOtherHash(final CAdESOtherHashAlgAndValue oOtherHash) throws CAdESParameterException
    {
        if (CAdESUtil.isNull(oOtherHash)) {
            CAdESParameterException e = new CAdESParameterException("\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059");
            CAdESLogManager.getLogger().log(Level.SEVERE, "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059", e);
            throw e;
        }

        this.setOtherHashPrv(oOtherHash);
    }

    public CAdESOtherHash(final CAdESOtherHashValue oSha1Hash) throws CAdESParameterException
    {
        if (CAdESUtil.isNull(oSha1Hash)) {
            CAdESParameterException e = new CAdESParameterException("\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059");
            CAdESLogManager.getLogger().log(Level.SEVERE, "\u30d1\u30e9\u30e1\u30fc\u30bf\u304cnull\u3067\u3059", e);
            throw e;
        }

        this.setSha1HashPrv(oSha1Hash);
    }

    @Override
    public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException
    {
        // Since constructors always set exactly one field, the fallback is reached only when the
        // pair is set.
        if (this.getSha1Hash() != null) {
            return this.getSha1Hash().encode();
        }

        return this.getOtherHash().encode();
    }

    public final String getHashAlgorithmOIDString()
    {
        if (this.getSha1Hash() != null) {
            // The bare octet string carries no algorithm identifier, so a fixed OID string is
            // returned for that form.
            return "1.3.14.3.2.26";
        }

        return this.getOtherHash().getHashAlgorithmOIDString();
    }

    public final byte[] getHashValue()
    {
        if (this.getSha1Hash() != null) {
            return this.getSha1Hash().getValue();
        }

        // For the sequence form, the hash bytes come from the nested value component.
        return this.getOtherHash().getOtherHashValue().getValue();
    }

    public final CAdESOtherHashAlgAndValue getOtherHash()
    {
        return m_oOtherHash;
    }

    public final CAdESOtherHashValue getSha1Hash()
    {
        return m_oSha1Hash;
    }

    public final int getType()
    {
        if (this.getSha1Hash() != null) {
            return CAdESOtherHash.TYPE_SHA1_HASH;
        }

        return CAdESOtherHash.TYPE_OTHER_HASH_ALG_AND_VALUE;
    }

    /**
     * The setters are private and called only from constructors, so the chosen form cannot change
     * after construction.
     */
    private void setOtherHashPrv(CAdESOtherHashAlgAndValue otherHash)
    {
        m_oOtherHash = otherHash;
    }

    private void setSha1HashPrv(CAdESOtherHashValue sha1Hash)
    {
        m_oSha1Hash = sha1Hash;
    }
}
