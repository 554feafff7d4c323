/*
 * Represents a PKCS #12 AuthenticatedSafe, a sequence of PKCS7ContentInfo items. The two decoding
 * constructors parse a generic SEQUENCE OF, and decodeInitialize turns each element into a
 * PKCS7ContentInfo and appends it in input order. The Vector constructor takes items that are
 * already built and only checks their type. getContentInfo casts by index, so it depends on every
 * element being a PKCS7ContentInfo.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7ContentInfo;

/**
 * PKCS #12 バージョン 1.0 a.mから,AuthenticatedSafe用SEQUENCE OF<br>
 * class構築時のデコードによる例外発生時は,PKCS12DecodingExceptionを発生させる.<br>
 * また,それ以外についても,必要に応じてASN1DecodingExceptionを発生させる.<br>
 * 
 * <code>
 * <pre>
 * PKCS12AuthenticatedSafe ::= SEQUENCE OF PKCS7ContentInfo
 * </pre>
 * </code>
 * 
 */
public class PKCS12AuthenticatedSafe extends ASN1SequenceOf {

    /**
     * ASN1Objectインタフェースからのデコーディングを行う
     * 
     * @param inObj
     *            ASN1ObjectインタフェースからのPKCS7ContentInfoの配列のシーケンス
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     */
    public PKCS12AuthenticatedSafe(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // The generic parse comes before the typed conversion, so a malformed outer encoding fails
        // here before any element is added.
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    /**
     * バイト配列からのデコーディングを行う(TLV形式)
     * 
     * @param inTLV
     *            PKCS12AuthenticatedSafeのバイト配列
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     */
    public PKCS12AuthenticatedSafe(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    /**
     * Vectorからインスタンス生成を行う<br>
     * 対象はPKCS7ContentInfoのVector.<br>
     * 
     * @param vec
     *            PKCS7ContentInfoのVector
     * @throws ASN1DecodingException
     *             vecの要素が不正の場合
     */
    public PKCS12AuthenticatedSafe(Vector vec) throws ASN1DecodingException {
        // Java requires super(vec) to run first, so the elements are taken in before the loop
        // checks them. A wrong element raises PKCS12DecodingException and the object is never
        // returned; an empty Vector passes.
        super(vec);

        for (int i = 0; i < vec.size(); i++) {
            if (!(vec.get(i) instanceof PKCS7ContentInfo)) {
                throw new PKCS12DecodingException("Illegal AuthenticatedSafe");
            }
        }
    }

    /**
     * ContentInfoをリターンします<br>
     * 
     * @param index
     * @return PKCS7ContentInfo
     */
    public PKCS7ContentInfo getContentInfo(int index) {
        // index must lie between 0 and size()-1. The cast holds because every constructor admits
        // only PKCS7ContentInfo elements.
        return (PKCS7ContentInfo) elementAt(index);
    }

    /**
     * 初期化<br>
     * 
     * @param inSeqOf
     *            AuthenticatedSafe用のシーケンスOF
     * @param inAsn1Dec
     * @throws ASN1DecodingException
     *             PKCS7ContentInfoコンストラクタから例外発生時に伝播する
     */
    private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // The loop bound is the input's size, and getNextElement advances through it, so each
        // element is visited once in order. If one element fails, decoding stops with the
        // exception from PKCS7ContentInfo.
        for (int i = 0; i < inSeqOf.size(); i++) {
            ASN1Object obj = inSeqOf.getNextElement();
            PKCS7ContentInfo contentInfo = new PKCS7ContentInfo(obj, inAsn1Dec);

            addElement(contentInfo);
        }
    }
}
