/*
 * Decodes the authority key identifier extension, a sequence of three optional context-tagged
 * fields that must appear in the order keyIdentifier, authorityCertIssuer,
 * authorityCertSerialNumber. decodeInitialize walks the elements with a single lookahead object:
 * each field is taken only if the current element carries its tag, and the next element is fetched
 * after it. Every field found is re-wrapped with its tag and added to this sequence, and the
 * getters return null for absent fields. In extensible mode elements beyond the three are kept
 * instead of rejected. Issuer and serial number must always appear together.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * X.509の {@code AuthorityKeyIdentifier} (X.509 V3拡張) <br>
 * AuthorityKeyIdentifier ::= SEQUENCE { keyIdentifier [0] KeyIdentifier
 * OPTIONAL, authorityCertIssuer [1] GeneralNames OPTIONAL,
 * authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL }
 * 
 */
public class X509AuthorityKeyIdentifier extends ASN1Sequence {
  /** TAG番号の定数定義、インデックス: keyIdentifier */
  private static final int INT_TAGNUMBER_KEY_IDENTIFIER = 0;
  /** TAG番号の定数定義、インデックス: authorityCertIssuer */
  private static final int INT_TAGNUMBER_AUTHORITY_CERT_ISSUER = 1;
  /** TAG番号の定数定義、インデックス: authorityCertSerialNumber */
  private static final int INT_TAGNUMBER_AUTHORITY_CERT_SERIAL_NUMBER = 2;
  
  /** 拡張規約 */
  private boolean fRulesOfExtensibility = false;

  /** keyIdentifier */
  private X509KeyIdentifier fKeyIdentifier = null;

  /** authorityCertIssuer */
  private X509GeneralNames fAuthorityCertIssuer = null;

  /** authorityCertSerialNumber */
  private X509CertificateSerialNumber fAuthorityCertSerialNumber = null;

  /**
   * ASN.1 Object の X509AuthorityKeyIdentifier への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509AuthorityKeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * TLVの X509AuthorityKeyIdentifier への変換
   * 
   * @param inTLV
   *          {@code AuthorityKeyIdentifier} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509AuthorityKeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * 拡張規約対応: ASN.1 Object の X509AuthorityKeyIdentifier への変換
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
  public X509AuthorityKeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
      throws ASN1DecodingException {
    // Set before decodeInitialize, which uses it both to relax the element count check and to make
    // the nested fields decode under the extensible rules.
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * 拡張規約対応: TLVの X509AuthorityKeyIdentifier への変換
   * 
   * @param inTLV
   *          {@code AuthorityKeyIdentifier} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @param inRulesOfExtensibility
   *          拡張可能
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509AuthorityKeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
      throws ASN1DecodingException {
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  /**
   * keyIdentifier の取得
   * 
   * @return keyIdentifier
   */
  public X509KeyIdentifier getKeyIdentifier() {
    return fKeyIdentifier;
  }

  /**
   * authorityCertIssuerの取得
   * 
   * @return authorityCertIssuer
   */
  public X509GeneralNames getAuthorityCertIssuer() {
    return fAuthorityCertIssuer;
  }

  /**
   * authorityCertSerialNumberの取得
   * 
   * @return authorityCertSerialNumber
   */
  public X509CertificateSerialNumber getAuthorityCertSerialNumber() {
    return fAuthorityCertSerialNumber;
  }

  /**
   * 初期化(デコード)
   * 
   * @param inSeq
   *          Sequence
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    // 要素数の取得
    int size = inSeq.size();

    // In strict mode more than three elements are refused; in extensible mode only the negative
    // bound is checked, so any number of trailing elements passes this step.
    if(!fRulesOfExtensibility){
      // 要素数チェック 0-3 の範囲にない
      if (size < 0 || size > 3) {
        throw new X509DecodingException(this, "Illegal number of elements");
      }
    }else{
      if (size < 0) {
        throw new X509DecodingException(this, "Illegal number of elements");
      }
    }
    // 要素 の切り出し
    ASN1Object obj;
    // obj holds the element not yet consumed, or null once the sequence is exhausted; an empty
    // sequence leaves it null and all three fields absent.
    if (inSeq.hasMoreElements()) {
      obj = inSeq.getNextElement(); 
    }else{
      obj = null;
    }

    // keyIdentifier の作成
    int tagNumber = INT_TAGNUMBER_KEY_IDENTIFIER;
    // Class byte -128 is 0x80, the context-specific class, and tag [0] marks keyIdentifier. A
    // first element with any other tag is not consumed and is tested against the next field
    // instead.
    if (obj != null && obj.equalTag(tagNumber, (byte) -128)) {

      ASN1Implicit implicit = new ASN1Implicit(obj, inAsn1Dec);
    
      fKeyIdentifier = new X509KeyIdentifier(implicit, inAsn1Dec, fRulesOfExtensibility);

      // The decoded value is wrapped again with its implicit tag, so this sequence holds a tagged
      // element just as the input did.
      implicit = new ASN1Implicit(fKeyIdentifier, tagNumber);
      addElement(implicit);

      if (inSeq.hasMoreElements()) {
        obj = inSeq.getNextElement();
      } else {
        obj = null;
      }
    } else {
      fKeyIdentifier = null;
    }

    // authorityCertIssuer の作成
    tagNumber = INT_TAGNUMBER_AUTHORITY_CERT_ISSUER;
    boolean authorityCertIssuerFlag;
    // Out-of-order fields are not matched. With elements [1],[0], the [1] is consumed here, the
    // [0] then fails the [2] test and is left over, and strict mode rejects it as unnecessary
    // data.
    if (obj != null && obj.equalTag(tagNumber, (byte) -128)) {
      ASN1Implicit implicit = new ASN1Implicit(obj, inAsn1Dec);

      fAuthorityCertIssuer = new X509GeneralNames(implicit, inAsn1Dec, fRulesOfExtensibility);

      implicit = new ASN1Implicit(fAuthorityCertIssuer, tagNumber);
      addElement(implicit);

      if (inSeq.hasMoreElements()) {
        obj = inSeq.getNextElement();
      } else {
        obj = null;
      }

      // Remembered for the pairing check at the end.
      authorityCertIssuerFlag = true;
    } else {
      fAuthorityCertIssuer = null;
      authorityCertIssuerFlag = false;
    }

    // authorityCertSerialNumber の作成
    tagNumber = INT_TAGNUMBER_AUTHORITY_CERT_SERIAL_NUMBER;
    boolean authorityCertSerialNumberFlag;
    // Tag [2] is tried last; decoding the serial number also follows the extensibility flag.
    if (obj != null && obj.equalTag(tagNumber, (byte) -128)) {
      ASN1Implicit implicit = new ASN1Implicit(obj, inAsn1Dec);

      fAuthorityCertSerialNumber = new X509CertificateSerialNumber(implicit, inAsn1Dec, fRulesOfExtensibility);

      implicit = new ASN1Implicit(fAuthorityCertSerialNumber, tagNumber);
      addElement(implicit);

      if (inSeq.hasMoreElements()) {
        obj = inSeq.getNextElement();
      } else {
        obj = null;
      }

      authorityCertSerialNumberFlag = true;
    } else {
      fAuthorityCertSerialNumber = null;
      authorityCertSerialNumberFlag = false;
    }
    
    // 以降の要素（RFC追加拡張対応）
    if(fRulesOfExtensibility){
      // Every remaining element, whatever its tag, is appended as it stands without being decoded
      // into a field.
      while(obj != null){
        addElement(obj);
        if(inSeq.hasMoreElements()){
          obj = inSeq.getNextElement();
        } else {
          obj = null;
        }
      }
    }else{
      // インスタンス終点
      if (obj != null) {
        // Any element left after the three optional fields, including one with an unknown tag or
        // one out of order, ends decoding with this error.
        throw new X509DecodingException(this, "Unnecessary data is attached");
      }
    }
    
    // authorityCertIssuer と authorityCertSerialNumber の整合
    if (authorityCertIssuerFlag && !authorityCertSerialNumberFlag) {
      // Issuer and serial number must be both present or both absent. Example: [0] with [1] gives
      // issuer true and serial false and is rejected, while [0] alone passes. The leftover-element
      // check runs first, so leftover data is reported before this.
      throw new X509DecodingException(this, "Illegal component");
    }
    if (!authorityCertIssuerFlag && authorityCertSerialNumberFlag) {
      throw new X509DecodingException(this, "Illegal component");
    }
  }
}
