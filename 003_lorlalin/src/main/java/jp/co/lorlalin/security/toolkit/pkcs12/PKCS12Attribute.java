/*
 * Models one PKCS #12 attribute as a two-element ASN.1 sequence: an object identifier followed by
 * a set of values. The two decoding constructors first parse their input as a generic ASN1Sequence
 * and pass it to decodeInitialize, which checks the shape and rebuilds this object's elements,
 * turning each value into a typed object chosen by the identifier. The building constructor takes
 * ready-made parts instead and accepts only the friendlyName and localKeyId identifiers. Either
 * path fills fAttrId and fAttrValues and adds them with addElement in that order, which the
 * getters and the SEQUENCE layout both rely on.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BMPString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;
import jp.co.lorlalin.security.toolkit.pkcs9.PKCS9FriendlyName;
import jp.co.lorlalin.security.toolkit.pkcs9.PKCS9LocalKeyId;

/**
 * PKCS #12バージョン1.0 a.kから,Attribute用SEQUENCE<br>
 * class構築時のデコードによる例外発生時は,PKCS12DecodingExceptionを発生させる.<br>
 * また,それ以外については,必要に応じてASN1DecodingExceptionを発生させる.<br>
 * 
 *           <code>
 * <pre>
 * PKCS12Attribute ::= SEQUENCE {
 *           attrId      ATTRIBUTE.&id ({PrivateKeyAttributes |SafeContentsAttribute},@attrId),
 *           attrValues  SET OF ATTRIBUTE.&Type ({PrivateKeyAttributes |SafeContentsAttribute},@attrId)}
 * </pre>
 * </code> (*)friendlyName用とlocalKeyId用のみ対応<br>
 * 
 */
public class PKCS12Attribute extends ASN1Sequence {

    /** Attribute識別子 */
    private ASN1ObjectIdentifier fAttrId = null;

    /** Attribute値 */
    private ASN1SetOf fAttrValues = null;

    /** エラーメッセージ定義 */
    private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /** 対応定義 PKCS#9/X.509(1997)のオブジェクト識別子定義(friendlyName用とlocalKeyId用のみ対応) */
    public final String OID_ATTRID_FRIENDLY_NAME = "1.2.840.113549.1.9.20";
    /** 対応定義 PKCS#9/X.509(1997)のオブジェクト識別子定義(friendlyName用とlocalKeyId用のみ対応) */
    public final String OID_ATTRID_LOCALKEY_ID = "1.2.840.113549.1.9.21";

    /** エラーメッセージ定義 */
    private final String ERRMSG_NO_ATTRID = "No AttrID DATA given";
    private final String ERRMSG_NO_ATTRVALUES = "No AttrValues DATA given";
    private final String ERRMSG_OUT_OF_SUPPORT = "Out of support type";

    /**
     * バイト配列からのデコーディングを行う(TLV形式)
     * 
     * @param inTLV
     *            PKCS12Attributeのバイト配列
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     * @throws UnsupportedEncodingException
     *             エンコード失敗時,システムによる例外を伝播する
     */
    public PKCS12Attribute(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException,
            UnsupportedEncodingException {
        // The input is parsed as a plain sequence first so that decodeInitialize can check its
        // element count before anything is added to this object.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * ASN1Objectインタフェースからのデコーディングを行う<br>
     * 
     * @param inObj
     *            ASN1ObjectインタフェースからのPKCS12Attribute用のシーケンス
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     * @throws UnsupportedEncodingException
     *             エンコード失敗時,システムによる例外を伝播する
     */
    public PKCS12Attribute(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException,
            UnsupportedEncodingException {
        // Same flow as the byte-array constructor, but it starts from an object that has already
        // been decoded instead of raw TLV bytes.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * 新規インスタンス生成を行う<br>
     * 
     * @param inAttrId
     *            Attribute識別子
     * @param inAttrValues
     *            Attribute値(複数値の可能性がある)
     *            (*)friendlyName(OID_ATTRID_FRIENDLY_NAME)とlocalKeyId(OID_ATTRID_LOCALKEY_ID)用のみ対応.それ以外のオブジェクト識別子の場合は例外発生とする.<br>
     *            オブジェクト識別子がfriendlyNameの場合,インスタンスはPKCS9FriendlyNameのインスタンスであることを期待する.<br>
     *            オブジェクト識別子がlocalKeyIdの場合,インスタンスはPKCS9LocalKeyIdのインスタンスであることを期待する.<br>
     * @throws ASN1DecodingException
     *             inAttrIdが対応できない識別子の場合
     */
    public PKCS12Attribute(ASN1ObjectIdentifier inAttrId, ASN1SetOf inAttrValues) throws ASN1DecodingException {
        // Missing parts are treated as a caller error, so they raise IllegalArgumentException
        // rather than a decoding exception.
        if (inAttrId == null)
            throw new IllegalArgumentException(ERRMSG_NO_ATTRID);
        if (inAttrValues == null)
            throw new IllegalArgumentException(ERRMSG_NO_ATTRVALUES);

        // The nested tests reject an identifier only when it matches neither supported constant.
        // The values in inAttrValues are not checked against the PKCS #9 type that identifier
        // expects.
        if (!inAttrId.getOIDString().equals(OID_ATTRID_FRIENDLY_NAME)) {
            if (!inAttrId.getOIDString().equals(OID_ATTRID_LOCALKEY_ID)) {
                throw new PKCS12DecodingException(ERRMSG_OUT_OF_SUPPORT);
            }
        }

        // The given objects are stored as they are, so later changes to them show through this
        // attribute and its getters.
        fAttrId = inAttrId;
        fAttrValues = inAttrValues;

        // The identifier is added before the values to match the SEQUENCE order; decodeInitialize
        // adds them in the same order.
        addElement(fAttrId);
        addElement(fAttrValues);
    }

    /**
     * デコーディングの初期化を行う<br>
     * 
     * @param inSeq
     *            PKCS12Attributeのシーケンス
     * @param inAsn1Dec
     *            デコーダ
     * @throws PKCS12DecodingException
     *             パラメータが一致しない場合,例外を送出する
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     * @throws UnsupportedEncodingException
     *             エンコード失敗時,システムによる例外を伝播する
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException,
            UnsupportedEncodingException {
        // Exactly two elements are required. For example, a sequence holding only the identifier
        // (size 1), or one with an extra trailing element (size 3), is rejected before any element
        // is added.
        if (inSeq.size() != 2)
            throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);

        ASN1Object obj = null;

        // attrid
        obj = inSeq.getNextElement();
        // getNextElement walks the new sequence from its first element, so the first call yields
        // attrId and the second yields attrValues; reordering these calls would swap the two
        // parts.
        fAttrId = new ASN1ObjectIdentifier(obj, inAsn1Dec);
        addElement(fAttrId);
        String strAttrId = fAttrId.getOIDString();

        // attrValues
        obj = inSeq.getNextElement();
        // The raw set is decoded once. Its elements are then decoded again one by one into a new,
        // empty fAttrValues, so the stored set holds typed objects instead of generic ones.
        ASN1SetOf setOf = new ASN1SetOf(obj, inAsn1Dec);
        fAttrValues = new ASN1SetOf();

        if (strAttrId.equals(OID_ATTRID_FRIENDLY_NAME)) {
            // ASN1BMPStringとしてデコードし,
            // 取得した値をPKCS9FriendlyNameのデコードを行う
            for (int i = 0; i < setOf.size(); i++) {
                // Each value is first read as a BMPString and only then wrapped as a
                // PKCS9FriendlyName.
                ASN1BMPString bmp = new ASN1BMPString(setOf.elementAt(i), inAsn1Dec);
                PKCS9FriendlyName friendlyName = null;
                try {
                    friendlyName = new PKCS9FriendlyName(bmp, inAsn1Dec);
                } catch (UnsupportedEncodingException ex) {
                    // An encoding failure while building the name becomes a
                    // PKCS12DecodingException, so a bad friendly name is reported as a decoding
                    // error of this attribute.
                    throw new PKCS12DecodingException("String encoding failed");
                }

                fAttrValues.addElement(friendlyName);
            }
        } else {
            if (strAttrId.equals(OID_ATTRID_LOCALKEY_ID)) {
                // localKeyIdのデコードを行う
                for (int i = 0; i < setOf.size(); i++) {
                    // localKeyId values are decoded straight from each element, with no
                    // intermediate string type.
                    PKCS9LocalKeyId localKeyId = new PKCS9LocalKeyId(setOf.elementAt(i), inAsn1Dec);
                    fAttrValues.addElement(localKeyId);
                }
            } else {
                // 上記以外は未対応No Operation
                // その為ASN1Anyとして取得する
                for (int i = 0; i < setOf.size(); i++) {
                    // Unlike the building constructor, decoding does not reject unknown
                    // identifiers. Their values are kept as ASN1Any so the attribute still loads.
                    ASN1Any any = new ASN1Any(setOf.elementAt(i), inAsn1Dec);
                    fAttrValues.addElement(any);
                }
            }
        }

        // The values are added only after the loop, so they follow the identifier. An empty input
        // set gives an empty values set here, not an error.
        addElement(fAttrValues);

    }

    /**
     * Attribute識別子/属性識別子の取得を行う<br>
     * 
     * @return Attribute識別子/属性識別子
     */
    public ASN1ObjectIdentifier getAttrId() {
        // Returns the stored identifier object itself, which is also the first element of this
        // sequence.
        return fAttrId;
    }

    /**
     * Attribute値の取得を行う<br>
     * <br>
     * Attribute値(複数値の可能性あり)<br>
     * (*)friendlyName(OID_ATTRID_FRIENDLY_NAME)とlocalKeyId(OID_ATTRID_LOCALKEY_ID)用のみ対応.<br>
     * それ以外のオブジェクト識別子の場合はASN1Anyのリストが返る.<br>
     * 
     * @return Attribute値/属性値
     */
    public ASN1SetOf getAttrValues() {
        // After decoding, the set holds PKCS9FriendlyName, PKCS9LocalKeyId or ASN1Any elements.
        // When the attribute is built from parts, the set holds exactly what the caller passed in.
        return fAttrValues;
    }
}
