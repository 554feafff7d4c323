/*
 * Models the CMS EncapsulatedContentInfo as an ASN.1 sequence holding a required content type and
 * an optional octet string. It can be built from caller values or by decoding. The two decoding
 * constructors first read the input as a generic ASN1Sequence and then hand it to
 * decodeInitialize, which reads the elements in order and adds them back to this object so that it
 * can be encoded again. The fields and the element list are filled together, so the getters return
 * the same objects the encoding uses. The content field stays null when the optional part is
 * absent.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/** 
 * EncapsulatedContentInfoの実装です。
 * 
 * CMSの仕様 (RFC 5652) の中では、以下のように定義されています。
 * 
 *        EncapsulatedContentInfo ::= SEQUENCE {
 *          eContentType ContentType,
 *          eContent [0] EXPLICIT OCTET STRING OPTIONAL }
 * 
 */
public class CMSEncapsulatedContentInfo extends ASN1Sequence {
    /**
     * Required content type; once any constructor completes without throwing, it is never null.
     */
    private CMSContentType fEContentType = null;
    /**
     * Inner octet string without its [0] wrapper; null when the optional content is absent.
     */
    private ASN1OctetString fEContent = null;

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSEncapsulatedContentInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inTLV 復号対象のbyte配列データ
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSEncapsulatedContentInfo(byte[] inTLV, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param inEContentType コンテントタイプ
     * @param inEContent コンテントデータ、ない場合nullを指定
     */
    public CMSEncapsulatedContentInfo(CMSContentType inEContentType, ASN1OctetString inEContent) {
        // The content type is mandatory, so a null value is refused before any element is added;
        // it is then added first, so the element order matches the sequence definition.
        if (inEContentType == null) {
            throw new NullPointerException(CMSErrorMessage.ERRMSG_NULL_PARAM);
        }
        fEContentType = inEContentType;
        addElement(fEContentType);
        if (inEContent != null) {
            // 仕様上最大1つしかない
            fEContent = inEContent;
            // The octet string is wrapped in explicit context tag 0 before being added, as the [0]
            // EXPLICIT field requires, while the field keeps the unwrapped value.
            ASN1Explicit expl = new ASN1Explicit(fEContent, 0);
            addElement(expl);
        }
    }

    public CMSContentType getEContentType() {
        return fEContentType;
    }

    public ASN1OctetString getEContent() {
        return fEContent;
    }

    // private
    // 復号完了時の処理
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        // Only one or two elements are valid: the type alone, or the type followed by the tagged
        // content. For example, a three-element sequence fails here before anything is parsed.
        if ((inSeq.size() != 1) && (inSeq.size() != 2)) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        // EContentType ContentType
        ASN1Object obj = inSeq.getNextElement();
        fEContentType = new CMSContentType(obj, inAsn1Dec);
        addElement(fEContentType);
        // [0] EXPLICIT OCTET STRING OPTIONAL
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
            ASN1Explicit expl =
                new ASN1Explicit(obj, inAsn1Dec);
            // Removes the explicit wrapper and decodes the inner octet string, which becomes the
            // value returned by getEContent.
            fEContent = new ASN1OctetString(expl, inAsn1Dec);
            // エンコード用に[0]タグで包み直す
            expl = new ASN1Explicit(fEContent, 0);
            addElement(expl);
        }
    }
}
