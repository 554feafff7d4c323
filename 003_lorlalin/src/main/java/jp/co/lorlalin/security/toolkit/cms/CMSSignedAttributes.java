/*
 * Holds the signed attributes as a non-empty ASN.1 SET OF whose members are CMSAttribute objects.
 * Decoding first reads the input as a generic ASN1SetOf; decodeInitialize then converts each
 * member into a CMSAttribute and adds it here. Building from a Vector passes the vector to the
 * base set and checks it afterwards. Either way, getAttribute relies on every element being a
 * CMSAttribute, so its cast holds only while that rule is kept.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/** 
 * SignedAttributesの実装です。
 * 
 * <p>
 * 属性情報を、SET OFの要素の1つとして指定します。<br>
 * CMSの仕様 (RFC 5652) の中では、以下のように定義されています。<br>
 * <br>
 * このクラスは、Attributeの順番と種類を厳密に定義していません。
 * 
 *        SignedAttributes ::= SET SIZE (1..MAX) OF Attribute
      
 */
public class CMSSignedAttributes extends ASN1SetOf {
    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSSignedAttributes(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        ASN1SetOf setOf = new ASN1SetOf(inObj, inAsn1Dec);
        decodeInitialize(setOf, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 復号はASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inTLV 復号対象のbyte配列データ
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSSignedAttributes(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1SetOf setOf = new ASN1SetOf(inTLV, inAsn1Dec);
        decodeInitialize(setOf, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param vec CMSAttributeを格納したベクターデータ
     */
    public CMSSignedAttributes(Vector vec) {
        // The base set receives the vector before the checks below run; a bad vector therefore
        // throws after super has taken it, and no object is returned.
        super(vec);
        // 最低1つ必要
        if (vec.size() == 0) {
            throw new IllegalArgumentException(CMSErrorMessage.ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        for (int i = 0; i < vec.size(); i++) {
            // Every entry must be a CMSAttribute. For example, a vector holding a single
            // ASN1OctetString is refused, which keeps the cast in getAttribute valid.
            if (!(vec.get(i) instanceof CMSAttribute)) {
                throw new IllegalArgumentException(CMSErrorMessage.ERRMSG_ILLEGAL_ATTRIBUTE);
            }
        }
    }

    /** 
     * 属性オブジェクトを返します。
     * <p>
     *
     * @param index 返す属性オブジェクトのインデックス
     * @return 指定インデックスのCMSAttributeインスタンス
     */
    public CMSAttribute getAttribute(int index) {
        // The cast is valid because both the vector constructor and decoding admit only
        // CMSAttribute elements.
        return (CMSAttribute) elementAt(index);
    }

    // private
    // 復号完了時の処理
    private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        // 最低1つ必要
        if (inSetOf.size() == 0) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        // Each pass calls getNextElement, so the loop walks the decoded set once, in order, and
        // uses size only as a count. For example, a set of three members yields three attributes,
        // added in the same order.
        for (int i = 0; i < inSetOf.size(); i++) {
            ASN1Object obj =
                inSetOf.getNextElement();
            CMSAttribute attribute = new CMSAttribute(obj, inAsn1Dec);
            addElement(attribute);
        }
    }
}
