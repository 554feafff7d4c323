/*
 * Decodes a SEQUENCE OF RelativeDistinguishedName into X501RelativeDistinguishedName elements, or
 * wraps a prepared Vector of them. Each decoding constructor parses its input as ASN1SequenceOf
 * and lets decodeInitialize convert every member in turn. decodeInitialize passes the
 * extensibility flag on, so the flag must be assigned before that call. X501Name reads the
 * elements back through getRelativeDistinguishedName.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
 * X.501の {@code RDNSequence} <br>
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName<br>
 * 
 */
public class X501RDNSequence extends ASN1SequenceOf {
  /** 拡張規約 */
  private boolean fRulesOfExtensibility = false;

  /**
   * ASN.1 Object の X501RDNSequence への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RDNSequence(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {

    ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * TLVの X501RDNSequence への変換
   * 
   * @param inTLV
   *          {@code RDNSequence} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RDNSequence(byte[] inTLV, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * 拡張規約対応: ASN.1 Object の X501RDNSequence への変換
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
  public X501RDNSequence(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
    throws ASN1DecodingException  {
    // Assigned before decodeInitialize, which passes it to every RDN it builds.
    fRulesOfExtensibility = inRulesOfExtensibility;

    ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * 拡張規約対応: X501情報用TLVの X501RDNSequence への変換
   * 
   * @param inTLV
   *          {@code RDNSequence} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @param inRulesOfExtensibility
   *          拡張可能
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X501RDNSequence(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
    throws ASN1DecodingException  {
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * コンストラクタ 要件 : inVec != null inVec は X501RelativeDistinguishedName
   * 
   * @param inVec
   *          空でない X501RelativeDistinguishedName のベクター
   */
  public X501RDNSequence(Vector inVec) {
    // No type check is made here; getRelativeDistinguishedName casts each element, so the Vector
    // must hold only X501RelativeDistinguishedName objects, as the Javadoc requires.
    super(inVec);
  }

  /**
   * X501RelativeDistinguishedNameの取得
   * 
   * @param inIndex
   *          インデックス(0オリジン)
   * @return X501RelativeDistinguishedName
   */
  public X501RelativeDistinguishedName getRelativeDistinguishedName(int inIndex) {
    // The index is zero-based in encoded order; X501Name relies on that order when it reverses the
    // RDNs.
    return (X501RelativeDistinguishedName)elementAt(inIndex);
  }

  /**
   * 初期化(デコード)
   * 
   * @param inSeq
   *          RDNSequence
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  private void decodeInitialize(
      ASN1SequenceOf inSeq,
      ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
    // Loops size() times, taking members with getNextElement, so the result holds one RDN per
    // member in encoded order and an empty sequence gives an empty list. A member that fails to
    // decode aborts the whole sequence with ASN1DecodingException.
    for (int i = 0; i < inSeq.size(); i++) {
      ASN1Object obj = inSeq.getNextElement();
      X501RelativeDistinguishedName rDN = new X501RelativeDistinguishedName(obj, inAsn1Dec, fRulesOfExtensibility);
      addElement(rDN);
    }
  }
}
