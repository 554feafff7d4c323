/*
 * Describes an OtherCertID as a specialization of AbstractCAdESCertID whose hash element is a
 * CAdESOtherHash. The base class does the sequence work and calls back into this class for its
 * name and for the allowed element counts. It also calls back for a factory that decodes the hash
 * from bytes and for a step that encodes it. The two before-hash hooks are empty, so nothing is
 * written or read ahead of the hash. The getters only forward to the hash object held by the base.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <strong>OtherCertIDオブジェクトを表すクラス</strong>
 */
public class CAdESOtherCertID
                extends AbstractCAdESCertID<CAdESOtherHash>
                implements CAdESObject {
    
    /**
     * Name handed to the base through getName.
     */
    private final static String NAME = "OtherCertID";

    /**
     * Bounds of 1 and 2, returned to the base as the minimum and maximum sequence sizes.
     */
    private final static int SIZE_SEQ_MIN = 1;
    private final static int SIZE_SEQ_MAX = 2;

    /**
     * <strong>コンストラクタ</strong><br>
     * DERエンコードされたOtherCertIDのバイナリ値をオブジェクトに変換する
     * 
     * @param bEncoded デコード対象データ
     * @throws CAdESValidateException 処理に失敗した場合
     * @throws CAdESParameterException 引数が不正の場合
     */
    public CAdESOtherCertID(byte[] bEncoded)
            throws CAdESValidateException, CAdESParameterException {
        super(bEncoded);
    }

    /**
     * <strong>コンストラクタ</strong><br>
     * 各メンバにnull以外の値がセットされ、各メンバに対して有効性チェックを行う。
     * また、ハッシュ値の長さを検査する。
     * 
     * @param oCertHash          OtherHash
     * @throws CAdESParameterException 引数が不正の場合
     * @throws CAdESValidateException ハッシュ値が不正の場合
     */
    public CAdESOtherCertID(CAdESOtherHash oCertHash)
            throws CAdESParameterException, CAdESValidateException {
        super(oCertHash);
        // The hash length check runs after the base constructor has taken the hash, and only on
        // this path; the byte-array constructor does not call it here.
        checkHashValueLength();
    }

    /**
     * <strong>ハッシュアルゴリズムOIDを文字列(OID文字列）で取得する</strong>
     * 
     * @return ハッシュアルゴリズムOID
     */
    public final String getHashAlgorithmOIDString() {
        // Both getters forward to getCertHash(), so they reflect whichever hash the base holds.
        return this.getCertHash().getHashAlgorithmOIDString();
    }

    /**
     * <strong>ハッシュ値を取得する</strong>
     * 
     * @return ハッシュ値
     */
    public final byte[] getHashValue() {
        return this.getCertHash().getHashValue();
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#encodeBeforeEncodingHash(jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence)
     */
    protected void encodeBeforeEncodingHash(ASN1Sequence oNotUsed) {
        // do nothing
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#decodeBeforeDecodingHash(jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence)
     */
    protected void decodeBeforeDecodingHash(ASN1Sequence oNotUsed) {
        // do nothing
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#getMinSequenceSize()
     */
    protected final int getMinSequenceSize() {
        // Lower bound of one element, reported through the base's hook.
        return SIZE_SEQ_MIN;
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#getMaxSequenceSize()
     */
    protected final int getMaxSequenceSize() {
        return SIZE_SEQ_MAX;
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#getName()
     */
    protected final String getName() {
        return NAME;
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#newHashInstance(byte[])
     */
    protected final CAdESOtherHash newHashInstance(byte[] bEncoded)
            throws CAdESValidateException, CAdESParameterException {
        // Builds the hash object by decoding a new CAdESOtherHash from the encoded bytes; any
        // decoding error comes from that constructor.
        return new CAdESOtherHash(bEncoded);
    }

    /**
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESCertID#getEncodedHash(jp.co.lorlalin.security.cades.validate.AbstractCAdESCertHash)
     */
    protected final byte[] getEncodedHash(CAdESOtherHash oOtherHash)
            throws CAdESValidateException, CAdESCallingSequenceException {
        // Delegates to the hash's own encode, so its exceptions reach the caller unchanged.
        return oOtherHash.encode();
    }
}
