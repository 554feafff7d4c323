/*
 * Decodes a SET OF AttributeTypeAndValue into X501AttributeTypeAndValue elements kept in encoded
 * order, or wraps a prepared Vector of them. The decoding constructors parse their input as
 * ASN1SetOf and let decodeInitialize convert each member. decodeInitialize hands down the
 * extensibility flag, which is why the flag is assigned before that call. X501Name walks these
 * elements from last to first when it joins a multi-valued RDN with plus signs.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * X.501の {@code RelativeDistinguishedName} <br>
 * RelativeDistinguishedName ::= <br>
 * SET OF AttributeTypeAndValue<br>
 * 
 */
public class X501RelativeDistinguishedName extends ASN1SetOf {
  /** 拡張規約 */
  private boolean fRulesOfExtensibility = false;

  /**
   * ASN.1 Object の X501RelativeDistinguishedName への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RelativeDistinguishedName(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    
    ASN1SetOf set = new ASN1SetOf(inObj, inAsn1Dec);
    decodeInitialize(set, inAsn1Dec);
  }
  /**
   * TLV の X501RelativeDistinguishedName への変換
   * 
   * @param inTLV
   *          TLV の X501RelativeDistinguishedName {@code RelativeDistinguishedName}
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RelativeDistinguishedName(byte[] inTLV, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    ASN1SetOf set = new ASN1SetOf(inTLV, inAsn1Dec);
    decodeInitialize(set, inAsn1Dec);
  }
  /**
   * 拡張規約対応: ASN.1 Object の X501RelativeDistinguishedName への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @param inRulesOfExtensibility 
   *          拡張可能
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RelativeDistinguishedName(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
      throws ASN1DecodingException {
    // Assigned first, because decodeInitialize passes it to every attribute it builds.
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    ASN1SetOf set = new ASN1SetOf(inObj, inAsn1Dec);
    decodeInitialize(set, inAsn1Dec);
  }
  /**
   * 拡張規約対応: TLVの X501RelativeDistinguishedName への変換
   * 
   * @param inTLV
   *          TLV の X501RelativeDistinguishedName {@code RelativeDistinguishedName}
   * @param inAsn1Dec
   *          デコーダ
   * @param inRulesOfExtensibility
   *          拡張可能
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RelativeDistinguishedName(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
      throws ASN1DecodingException {
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    ASN1SetOf set = new ASN1SetOf(inTLV, inAsn1Dec);
    decodeInitialize(set, inAsn1Dec);
  }
  /**
   * コンストラクタ<br>
   * <br>
   * 要件 : inVec != null<br>
   * inVec は X501AttributeTypeAndValue
   * 
   * @param inVec
   *          空でない X501AttributeTypeAndValue のベクター
   */
  public X501RelativeDistinguishedName(Vector inVec) {
    // Elements are not checked here; getAttributeTypeAndValue casts each one, so the Vector must
    // hold only X501AttributeTypeAndValue objects.
    super(inVec);
  }

  /**
   * X501AttributeTypeAndValueの取得
   * 
   * @param inIndex
   *          インデックス(0オリジン)
   * @return X501AttributeTypeAndValue
   */
  public X501AttributeTypeAndValue getAttributeTypeAndValue(int inIndex) {
    // The index is zero-based, with valid values from 0 to size() - 1, in the order the members
    // were added.
    return (X501AttributeTypeAndValue)elementAt(inIndex);
  }
  /**
   * 初期化(デコード)
   * 
   * @param inSet
   *          RelativeDistinguishedName
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  private void decodeInitialize(ASN1SetOf inSet, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    // One attribute is built per member, in the order getNextElement returns them, with no sorting
    // or duplicate check. An attribute that fails to decode stops the whole set with
    // ASN1DecodingException.
    for (int i = 0; i < inSet.size(); i++) {
      ASN1Object obj = inSet.getNextElement();
      X501AttributeTypeAndValue attrTandV = new X501AttributeTypeAndValue(obj, inAsn1Dec, fRulesOfExtensibility);
      addElement(attrTandV);
    }
  }
}
