/*
 * Holds a SubjectPublicKeyInfo as a two-element sequence: an algorithm identifier followed by a
 * bit string with the key. Both decoding constructors parse the input as an ASN1Sequence and hand
 * it to decodeInitialize, which accepts exactly two elements and decodes them in order. The third
 * constructor takes parts that are already built. Every path fills the typed fields and the
 * inherited element list in the same order, so the fields and the encoded content stay aligned.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * ASN.1スキーマ「SubjectPublicKeyInfo」に対応する(Sequence)クラス。<br>
 * RFC3280やITU-T勧告 X.509に従う。
 * <pre>
 * ELE : SubjectPublicKeyInfo ::= SEQUENCE {
 * M  +-- algorithm         : AlgorithmIdentifier,
 * M  +-- subjectPublicKey  : BIT STRING }
 * </pre>
 */
public class X509SubjectPublicKeyInfo extends ASN1Sequence {

  private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";
  
  /**
   * 格納された情報
   */
  private X509AlgorithmIdentifier fAlgorithm = null;
  /**
   * Set by every constructor that completes, which is why getSubjectPublicKey reads it without a
   * null check.
   */
  private ASN1BitString fSubjectPublicKey = null;
  
  /**
   * ASN.1符号の復号化によりインスタンスを生成する。
   * @param inObj ASN.1標準仕様に基づきエンコードされたデータ
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509SubjectPublicKeyInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec)
    throws ASN1DecodingException {

    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  /**
   * TLV形式(Tag,Length,Value)のバイト列を復号化しインスタンスを生成する。
   * @param inTLV ASN.1標準仕様に基づきエンコードされたバイト列(TLV形式)
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509SubjectPublicKeyInfo(byte[] inTLV, ASN1Decoder inAsn1Dec)
    throws ASN1DecodingException {

    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  
  /**
   * 一般用途のインスタンス生成メソッド。
   * @param inAlg アルゴリズム
   * @param inPublicKey 公開鍵
   */
  public X509SubjectPublicKeyInfo(X509AlgorithmIdentifier inAlg,
    ASN1BitString inPublicKey) {
    
    // Both parts are mandatory; refusing null here keeps null out of the element list and out of
    // getSubjectPublicKey.
    if (inAlg == null || inPublicKey==null) {
      throw new IllegalArgumentException("No input data given");
    }
    
    fAlgorithm = inAlg;
    fSubjectPublicKey = inPublicKey;
    
    // Adding the algorithm before the key gives the encoded order the schema requires.
    addElement(fAlgorithm);
    addElement(fSubjectPublicKey);
  }

  /**
   * アルゴリズムを取得する。
   * @return X509AlgorithmIdentifier アルゴリズム
   */
  public X509AlgorithmIdentifier getAlgorithm(){
    return this.fAlgorithm;
  }
  
  /**
   * サブジェクト公開鍵を取得する。
   * @return バイト配列
   */
  public byte[] getSubjectPublicKey(){
    // Returns the bytes from ASN1BitString.getBytes, not the bit string object itself.
    return this.fSubjectPublicKey.getBytes();
  }
  
  // ---------------------------------------------------------------------------
  // (private methods)
  // ---------------------------------------------------------------------------

  /**
   * 復号化処理を行う。
   * @param inSeq 復号対象の要素を含むシーケンス
   * @param inAsn1Dec 復号に使用するデコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
    throws ASN1DecodingException {

    // A missing or extra element fails here, before any field is assigned.
    if (inSeq.size() != 2) {
      throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
    }
    
    // algorithm
    ASN1Object obj = inSeq.getNextElement();
    // Elements are taken strictly by position with no tag test: the first goes to the algorithm
    // identifier constructor and the second to the bit string constructor.
    fAlgorithm = new X509AlgorithmIdentifier(obj, inAsn1Dec);
    addElement(fAlgorithm);

    // subjectPublicKey
    obj = inSeq.getNextElement();
    fSubjectPublicKey = new ASN1BitString(obj, inAsn1Dec);
    addElement(fSubjectPublicKey);
  }
  
}
