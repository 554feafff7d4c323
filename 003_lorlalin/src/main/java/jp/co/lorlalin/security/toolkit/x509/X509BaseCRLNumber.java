/*
 * Represents the base CRL number extension, whose value has the same form as a CRL number. Both
 * decoding constructors hand their input straight to X509CRLNumber and add no checks of their own,
 * and toString likewise defers to the superclass.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * X.509の {@code BaseCRLNumber} (X.509 CRL拡張) <br>
 * BaseCRLNumber ::= CRLNumber
 * 
 */
public class X509BaseCRLNumber extends X509CRLNumber {
  /** 拡張名 */
  private static final String EXTEN_NAME = "BaseCRLNumber";

  /**
   * ASN.1 Object の X509BaseCRLNumber への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509BaseCRLNumber(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    // Decoding and any value checks happen entirely in X509CRLNumber.
    super(inObj, inAsn1Dec);
  }
  /**
   * TLVの X509BaseCRLNumber への変換
   * 
   * @param inTLV
   *          {@code BaseCRLNumber} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509BaseCRLNumber(byte[] inTLV, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    super(inTLV, inAsn1Dec);
  }

  /**
   * オブジェクトの文字列表現
   * 
   * @return オブジェクトの文字列表現
   */
  @Override
  public String toString() {
    // Returns exactly the superclass text; the override adds no wording of its own.
    return super.toString();
  }
}
