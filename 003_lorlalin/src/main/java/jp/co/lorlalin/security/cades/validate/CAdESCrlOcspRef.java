/*
 * Reads and writes a SEQUENCE of up to three explicitly tagged, optional parts: CRL ids under tag
 * 0, OCSP list ids under tag 1 and other revocation refs under tag 2. The byte-array constructor
 * walks the decoded sequence once and enforces the tag order with validateOrderOfElement. It keeps
 * the CRL part as a CAdESCRLListID and the other two as raw bytes. encode() rebuilds the sequence
 * from whichever fields are non-null, in the same tag order, after checkEncodeSequence confirms at
 * least one is present. Only the CRL part has a public setter; the other two are set only through
 * decoding.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class CAdESCrlOcspRef implements CAdESObject {
    private static final String ERRMSG_01 = "CrlOcspRefのdecodeに失敗しました";
    private static final String ERRMSG_02 = "CrlOcspRefのencodeに失敗しました";
    private static final String ERRMSG_03 = "パラメータがnullまたは配列のサイズが0です";
    private static final String ERRMSG_04 = "CrlOcspRefの要素数が不正です";
    private static final String ERRMSG_05 = "CrlOcspRefの要素が未設定です";
    private static final String ERRMSG_06 = "CrlOcspRefの要素の並びが不正です";
    private static final String ERRMSG_07 = "CrlOcspRefに不正な要素が含まれています";
    /**
     * Context tag numbers of the three parts.
     */
    private static final int TAG_NUM_CRLIDS = 0;
    private static final int TAG_NUM_OCSPIDS = 1;
    private static final int TAG_NUM_OTHERREV = 2;
    /**
     * Order ranks compared by validateOrderOfElement; the decode loop starts from rank 0, below
     * every rank here, so any first element passes the order check.
     */
    private static final int INDEX_OF_DEFINE_CRLIDS = 1;
    private static final int INDEX_OF_DEFINE_OCSPIDS = 2;
    private static final int INDEX_OF_DEFINE_OTHERREV = 3;
    private static final int SIZE_SEQ_MAX = 3;
    private static final int SIZE_SEQ_MIN = 1;
    /**
     * Null means the part is absent, and encode() writes only non-null parts; the two byte arrays
     * hold the tagged values as decoded and must each parse as an ASN1Sequence for encode() to
     * succeed.
     */
    private CAdESCRLListID m_oCrlids;
    private byte[] m_bOcspListID;
    private byte[] m_bOtherRevRefs;

    /**
     * Leaves every part null, so encode() throws a CAdESCallingSequenceException until setCrlIds
     * is called.
     */
    public CAdESCrlOcspRef() {
    }

    public CAdESCrlOcspRef(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        if (CAdESUtil.isNull(bEncoded)) {
            CAdESParameterException e = new CAdESParameterException("パラメータがnullまたは配列のサイズが0です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "パラメータがnullまたは配列のサイズが0です", e);
            throw e;
        }

        try {
            ASN1Sequence oRevVals = new ASN1Sequence(bEncoded, new ASN1BERDecoder());
            int nSize = oRevVals.size();
            // The element count must lie between 1 and 3, so an empty sequence or one with a
            // fourth element is rejected before any part is read.
            if (CAdESUtil.isUnderXOverY(nSize, SIZE_SEQ_MIN, SIZE_SEQ_MAX)) {
                CAdESValidateException e = new CAdESValidateException("CrlOcspRefの要素数が不正です");
                CAdESLogManager.getLogger().log(Level.SEVERE, "CrlOcspRefの要素数が不正です", e);
                throw e;
            }

            ASN1Object asn1Obj = null;
            // Rank of the last part read; e.g. tags [0],[2] pass (0 < 1, then 1 < 3), but [1],[0]
            // fails because rank 2 is not below rank 1, and a repeated tag fails because a rank is
            // never below itself.
            int nLastDecodedIndex = 0;

            for (int i = 0; i < nSize; ++i) {
                asn1Obj = oRevVals.elementAt(i);
                if (asn1Obj.equalTagNumber(TAG_NUM_CRLIDS)) {
                    validateOrderOfElement(INDEX_OF_DEFINE_CRLIDS, nLastDecodedIndex);
                    nLastDecodedIndex = INDEX_OF_DEFINE_CRLIDS;
                    // The tagged content is decoded right away into a CAdESCRLListID, so a
                    // malformed CRL list fails during construction rather than at encode time.
                    byte[] bCrlVals = asn1Obj.getValue();
                    CAdESCRLListID oCrlVals = new CAdESCRLListID(bCrlVals);
                    this.setCrlidsPrv(oCrlVals);
                } else if (asn1Obj.equalTagNumber(TAG_NUM_OCSPIDS)) {
                    validateOrderOfElement(INDEX_OF_DEFINE_OCSPIDS, nLastDecodedIndex);
                    nLastDecodedIndex = INDEX_OF_DEFINE_OCSPIDS;
                    byte[] bOcspVals = asn1Obj.getValue();
                    this.setOcspListIDPrv(bOcspVals);
                } else {
                    // Any tag other than 0, 1 or 2 is rejected outright.
                    if (!asn1Obj.equalTagNumber(TAG_NUM_OTHERREV)) {
                        CAdESValidateException e = new CAdESValidateException("CrlOcspRefに不正な要素が含まれています");
                        CAdESLogManager.getLogger().log(Level.SEVERE, "CrlOcspRefに不正な要素が含まれています", e);
                        throw e;
                    }

                    validateOrderOfElement(INDEX_OF_DEFINE_OTHERREV, nLastDecodedIndex);
                    nLastDecodedIndex = INDEX_OF_DEFINE_OTHERREV;
                    byte[] bOtherRevVals = asn1Obj.getValue();
                    this.setOtherRevRefsPrv(bOtherRevVals);
                }
            }

        } catch (ASN1DecodingException e) {
            // Decode failures are logged twice: the raw cause at WARNING, then the wrapping
            // CAdESValidateException, which keeps that cause through initCause, at SEVERE.
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, "CrlOcspRefのdecodeに失敗しました", e);
            CAdESValidateException ee = new CAdESValidateException("CrlOcspRefのdecodeに失敗しました");
            ee.initCause(e);
            oLog.log(Level.SEVERE, "CrlOcspRefのdecodeに失敗しました", ee);
            throw ee;
        }
    }

    public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
        // Runs before anything is built, because an empty SEQUENCE would fail the 1 to 3 count
        // check when decoded again.
        this.checkEncodeSequence();
        byte[] bEncoded = null;
        Exception oCatchedEx = null;

        try {
            ASN1BERDecoder oBDec = new ASN1BERDecoder();
            ASN1BEREncoder oBEnc = new ASN1BEREncoder();
            ASN1Sequence oCrlOcspRef = new ASN1Sequence();
            if (this.m_oCrlids != null) {
                // Each part is parsed into an ASN1Sequence and wrapped in an explicit tag; adding
                // them in the order 0, 1, 2 gives the ascending order the decoder demands.
                oCrlOcspRef.addElement(new ASN1Explicit(new ASN1Sequence(this.m_oCrlids.encode(), oBDec), TAG_NUM_CRLIDS));
            }

            if (this.m_bOcspListID != null) {
                oCrlOcspRef.addElement(new ASN1Explicit(new ASN1Sequence(this.m_bOcspListID, oBDec), TAG_NUM_OCSPIDS));
            }

            if (this.m_bOtherRevRefs != null) {
                oCrlOcspRef.addElement(new ASN1Explicit(new ASN1Sequence(this.m_bOtherRevRefs, oBDec), TAG_NUM_OTHERREV));
            }

            bEncoded = oCrlOcspRef.encode(oBEnc);
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }

        // Both kinds of ASN.1 failure end in one wrapped CAdESValidateException, logged the same
        // way as in decoding.
        if (oCatchedEx != null) {
            CAdESLogManager.getLogger().log(Level.WARNING, "CrlOcspRefのencodeに失敗しました", oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException("CrlOcspRefのencodeに失敗しました");
            ee.initCause(oCatchedEx);
            CAdESLogManager.getLogger().log(Level.SEVERE, "CrlOcspRefのencodeに失敗しました", ee);
            throw ee;
        } else {
            return bEncoded;
        }
    }

    public final CAdESCRLListID getCrlIds() {
        return this.getCrlidsPrv();
    }

    /**
     * Null is rejected, so once a CRL part is present it can be replaced but not removed through
     * this method.
     */
    public final void setCrlIds(CAdESCRLListID oCRLListID) throws CAdESParameterException {
        if (CAdESUtil.isNull(oCRLListID)) {
            CAdESParameterException e = new CAdESParameterException("パラメータがnullまたは配列のサイズが0です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "パラメータがnullまたは配列のサイズが0です", e);
            throw e;
        } else {
            this.setCrlidsPrv(oCRLListID);
        }
    }

    private void checkEncodeSequence() throws CAdESCallingSequenceException {
        if (this.getCrlidsPrv() == null && this.getOcspListIDPrv() == null && this.getOtherRevRefsPrv() == null) {
            CAdESCallingSequenceException e = new CAdESCallingSequenceException("CrlOcspRefの要素が未設定です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "CrlOcspRefの要素が未設定です", e);
            throw e;
        }
    }

    private CAdESCRLListID getCrlidsPrv() {
        return this.m_oCrlids;
    }

    private byte[] getOcspListIDPrv() {
        return this.m_bOcspListID;
    }

    private byte[] getOtherRevRefsPrv() {
        return this.m_bOtherRevRefs;
    }

    private void setCrlidsPrv(CAdESCRLListID crlids) {
        this.m_oCrlids = crlids;
    }

    private void setOcspListIDPrv(byte[] ocspListID) {
        this.m_bOcspListID = ocspListID;
    }

    private void setOtherRevRefsPrv(byte[] otherRevRefs) {
        this.m_bOtherRevRefs = otherRevRefs;
    }

    // Elements must appear in strictly ascending order of their definition index.
    private void validateOrderOfElement(int nCurrentIndex, int nLastDecodedIndex) throws CAdESValidateException {
        if (nLastDecodedIndex >= nCurrentIndex) {
            CAdESValidateException ee = new CAdESValidateException("CrlOcspRefの要素の並びが不正です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "CrlOcspRefの要素の並びが不正です", ee);
            throw ee;
        }
    }
}
