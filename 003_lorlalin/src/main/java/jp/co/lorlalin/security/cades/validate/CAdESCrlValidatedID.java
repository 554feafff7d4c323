/*
 * Holds a CRL hash and an optional CRL identifier and converts them to and from a SEQUENCE of one
 * or two elements. Decoding reads the first element as the hash and, if a second exists, reads it
 * as the identifier. Each element is encoded again so that the component classes can parse their
 * own bytes. Every constructor either sets the hash or throws, so encode() reads it without a null
 * check. The identifier can be added through setCrlIdentifier but never removed.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class CAdESCrlValidatedID implements CAdESObject {
    private static final String ERRMSG_01 = "CrlValidatedIDのdecodeに失敗しました";
    private static final String ERRMSG_02 = "CrlValidatedIDのencodeに失敗しました";
    private static final String ERRMSG_03 = "パラメータがnullまたは配列のサイズが0です";
    private static final String ERRMSG_04 = "CrlValidatedIDの要素数が不正です";
    /**
     * Allowed element count: the hash alone, or the hash plus the identifier.
     */
    private static final int SIZE_SEQ_MAX = 2;
    private static final int SIZE_SEQ_MIN = 1;
    /**
     * Never null on a constructed object, since both constructors set it or throw.
     */
    private CAdESOtherHash m_oCrlHash;
    /**
     * Null when absent; encode() then writes a one-element sequence.
     */
    private CAdESCrlIdentifier m_oCrlIdentifier;

    public CAdESCrlValidatedID(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
        if (CAdESUtil.isNull(bEncoded)) {
            CAdESParameterException e = new CAdESParameterException("パラメータがnullまたは配列のサイズが0です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "パラメータがnullまたは配列のサイズが0です", e);
            throw e;
        }

        Exception oCatchedEx = null;

        try {
            ASN1BEREncoder oBEnc = new ASN1BEREncoder();
            ASN1BERDecoder oBDec = new ASN1BERDecoder();
            ASN1Sequence oCrlValidatedID = new ASN1Sequence(bEncoded, oBDec);
            // Counts outside 1 to 2 are rejected, e.g. an empty sequence or one with three
            // elements.
            if (CAdESUtil.isUnderXOverY(oCrlValidatedID.size(), SIZE_SEQ_MIN, SIZE_SEQ_MAX)) {
                CAdESValidateException e = new CAdESValidateException("CrlValidatedIDの要素数が不正です");
                CAdESLogManager.getLogger().log(Level.SEVERE, "CrlValidatedIDの要素数が不正です", e);
                throw e;
            } else {
                // getNextElement() walks the sequence in order, so the first element is always
                // taken as the hash; it is encoded again because CAdESOtherHash is built from an
                // encoding.
                this.setCrlHashPrv(new CAdESOtherHash(oCrlValidatedID.getNextElement().encode(oBEnc)));
                // A second element, when present, is the identifier; the size check already rules
                // out a third.
                if (oCrlValidatedID.hasMoreElements()) {
                    this.setCrlIdentifierPrv(new CAdESCrlIdentifier(oCrlValidatedID.getNextElement().encode(oBEnc)));
                }
            }
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }

        // ASN.1 errors from decoding or from encoding an element again are wrapped in a
        // CAdESValidateException with the original as cause, logged first at WARNING and then at
        // SEVERE.
        if (oCatchedEx != null) {
            CAdESLogManager.getLogger().log(Level.WARNING, "CrlValidatedIDのdecodeに失敗しました", oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException("CrlValidatedIDのdecodeに失敗しました");
            ee.initCause(oCatchedEx);
            CAdESLogManager.getLogger().log(Level.SEVERE, "CrlValidatedIDのdecodeに失敗しました", ee);
            throw ee;
        }
    }

    /**
     * Builds a value holding only the hash; an identifier can be added later with
     * setCrlIdentifier.
     */
    public CAdESCrlValidatedID(CAdESOtherHash oCrlHash) throws CAdESParameterException {
        if (CAdESUtil.isNull(oCrlHash)) {
            CAdESParameterException e = new CAdESParameterException("パラメータがnullまたは配列のサイズが0です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "パラメータがnullまたは配列のサイズが0です", e);
            throw e;
        } else {
            this.setCrlHashPrv(oCrlHash);
        }
    }

    public final byte[] encode() throws CAdESValidateException, CAdESCallingSequenceException {
        byte[] bEncoded = null;
        Exception oCatchedEx = null;

        try {
            ASN1BERDecoder oBDec = new ASN1BERDecoder();
            ASN1BEREncoder oBEnc = new ASN1BEREncoder();
            ASN1Sequence oCrlValidatedID = new ASN1Sequence();
            CAdESOtherHash oCrlHash = this.getCrlHashPrv();
            int nCrlHashType = oCrlHash.getType();
            // Type TYPE_SHA1_HASH is written as a bare octet string of the hash value.
            if (nCrlHashType == CAdESOtherHash.TYPE_SHA1_HASH) {
                oCrlValidatedID.addElement(new ASN1OctetString(this.getCrlHashPrv().getHashValue()));
            } else {
                // Other types are written from the hash's own encoding, parsed into an
                // ASN1Sequence element, so for them CAdESOtherHash.encode() must yield bytes
                // ASN1Sequence accepts, or an ASN1DecodingException results.
                oCrlValidatedID.addElement(new ASN1Sequence(this.getCrlHashPrv().encode(), oBDec));
            }

            CAdESCrlIdentifier oCrlIdentifier = this.getCrlIdentifierPrv();
            // The identifier goes second, the position the decoder reads it from.
            if (oCrlIdentifier != null) {
                oCrlValidatedID.addElement(new ASN1Sequence(oCrlIdentifier.encode(), oBDec));
            }

            bEncoded = oCrlValidatedID.encode(oBEnc);
        } catch (ASN1DecodingException e) {
            oCatchedEx = e;
        } catch (ASN1EncodingException e) {
            oCatchedEx = e;
        }

        if (oCatchedEx != null) {
            CAdESLogManager.getLogger().log(Level.WARNING, "CrlValidatedIDのencodeに失敗しました", oCatchedEx);
            CAdESValidateException ee = new CAdESValidateException("CrlValidatedIDのencodeに失敗しました");
            ee.initCause(oCatchedEx);
            CAdESLogManager.getLogger().log(Level.SEVERE, "CrlValidatedIDのencodeに失敗しました", ee);
            throw ee;
        } else {
            return bEncoded;
        }
    }

    public final CAdESOtherHash getCrlHash() {
        return this.getCrlHashPrv();
    }

    public final CAdESCrlIdentifier getCrlIdentifier() {
        return this.getCrlIdentifierPrv();
    }

    /**
     * Null is rejected; a non-null value replaces any identifier already set.
     */
    public final void setCrlIdentifier(CAdESCrlIdentifier oCrlIdentifier) throws CAdESParameterException {
        if (CAdESUtil.isNull(oCrlIdentifier)) {
            CAdESParameterException e = new CAdESParameterException("パラメータがnullまたは配列のサイズが0です");
            CAdESLogManager.getLogger().log(Level.SEVERE, "パラメータがnullまたは配列のサイズが0です", e);
            throw e;
        } else {
            this.setCrlIdentifierPrv(oCrlIdentifier);
        }
    }

    private CAdESOtherHash getCrlHashPrv() {
        return this.m_oCrlHash;
    }

    private CAdESCrlIdentifier getCrlIdentifierPrv() {
        return this.m_oCrlIdentifier;
    }

    private void setCrlHashPrv(CAdESOtherHash crlHash) {
        this.m_oCrlHash = crlHash;
    }

    private void setCrlIdentifierPrv(CAdESCrlIdentifier crlIdentifier) {
        this.m_oCrlIdentifier = crlIdentifier;
    }
}
