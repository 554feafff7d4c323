/*
 * Represents the SET OF attributes attached to a PKCS #12 bag, with each element held as a
 * PKCS12Attribute. The decoding constructors parse a generic set, then decodeInitialize builds a
 * PKCS12Attribute from each element in input order, so every element gets that class's shape and
 * identifier handling. The Vector constructor accepts already built attributes and only checks
 * their type, which keeps the cast in getAttribute valid.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * PKCS #12バージョン1.0 a.kから,PKCS12BagAttributes用SET OF<br>
 * class構築時のデコードによる例外発生時は,PKCS12DecodingExceptionを発生させる.<br>
 * また,それ以外については,必要に応じてASN1DecodingExceptionを発生させる.<br>
 * 
 *           <code>
 * <pre>
 * PKCS12BagAttributes ::= SET OF PKCS12Attribute
 * </pre>
 * </code> (*)friendlyName用とlocalKeyId用のみ対応<br>
 * 
 */
public class PKCS12BagAttributes extends ASN1SetOf {

    /**
     * ASN1Objectインタフェースからのデコーディングを行う<br>
     * 
     * @param inObj
     *            ASN1ObjectインタフェースからのPKCS12BagAttributes用の集合
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     * @throws UnsupportedEncodingException
     *             エンコード失敗時,システムによる例外を伝播する
     */
    public PKCS12BagAttributes(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException,
            UnsupportedEncodingException {
        // The input is parsed as a plain set first, so a malformed outer encoding fails before any
        // attribute is built.
        ASN1SetOf setOf = new ASN1SetOf(inObj, inAsn1Dec);
        decodeInitialize(setOf, inAsn1Dec);
    }

    /**
     * バイト配列からのデコーディングを行う(TLV形式)<br>
     * 
     * @param inTLV
     *            PKCS12BagAttributesのバイト配列
     * @param inAsn1Dec
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     * @throws UnsupportedEncodingException
     *             エンコード失敗時,システムによる例外を伝播する
     */
    public PKCS12BagAttributes(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException,
            UnsupportedEncodingException {
        ASN1SetOf setOf = new ASN1SetOf(inTLV, inAsn1Dec);
        decodeInitialize(setOf, inAsn1Dec);
    }

    /**
     * コンストラクタ(Vectorからインスタンス生成を行う)<br>
     * 
     * @param vec
     *            PKCS12AttributeのVector
     * @throws ASN1DecodingException
     *             パラメータが不正の場合
     */
    public PKCS12BagAttributes(Vector vec) throws ASN1DecodingException {

        // Java requires super(vec) to come first, so the elements are taken in before the type
        // check. An element that is not a PKCS12Attribute raises PKCS12DecodingException and no
        // object is returned; an empty Vector passes.
        super(vec);

        for (int i = 0; i < vec.size(); i++) {
            if (!(vec.get(i) instanceof PKCS12Attribute)) {
                throw new PKCS12DecodingException("Illegal PKCS12BagAttributes");
            }
        }
    }

    /**
     * @param index
     *            インデックス番号
     * @return PKCS12Attribute
     */
    public PKCS12Attribute getAttribute(int index) {
        // index must lie between 0 and size()-1; every constructor admits only PKCS12Attribute
        // elements, so the cast holds.
        return (PKCS12Attribute) elementAt(index);
    }

    /**
     * デコーディングの初期化を行う<br>
     * 
     * @param inSetOf
     *            PKCS12BagAttributes用の集合
     * @param inAsn1Dec
     * @throws ASN1DecodingException
     *             PKCS12Attributeのインスタンス生成時に例外発生時に伝播する
     * @throws UnsupportedEncodingException
     *             エンコード失敗時,システムによる例外を伝播する
     */
    private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException,
            UnsupportedEncodingException {
        // getNextElement advances through the input set, so the loop visits each element once in
        // the order it was decoded.
        for (int i = 0; i < inSetOf.size(); i++) {
            ASN1Object obj = inSetOf.getNextElement();
            // Any failure inside PKCS12Attribute, such as a wrong element count, propagates and
            // stops decoding the whole set.
            PKCS12Attribute pkcs12Attribute = new PKCS12Attribute(obj, inAsn1Dec);

            addElement(pkcs12Attribute);
        }
    }
}
