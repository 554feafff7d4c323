/*
 * Holds an algorithm identifier as an OBJECT IDENTIFIER plus optional parameters of any type,
 * either decoded from a sequence or built from its parts. Both paths keep the fields and the
 * sequence elements in step: the OID is always the first element and the parameters, when present,
 * the second. Encoding the sequence therefore reproduces that structure, and the getters return
 * the same objects that were added.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * X.509の {@code AlgorithmIdentifier} <br>
 * AlgorithmIdentifier ::= SEQUENCE { algorithm
 * OBJECT IDENTIFIER, parameters
 * ANY DEFINED BY algorithm
 * OPTIONAL
 * }
 * 
 */
public class X509AlgorithmIdentifier extends ASN1Sequence {
  /** algorithm */
  private ASN1ObjectIdentifier fAlgorithm = null;

  /** parameters - 必須 : NULL - それ以外 : 任意 */
  private ASN1Any fParameters = null;

  /** エラーメッセージ: 入力データなし */
  private static final String ERRMSG_NULL_IN_DATA = "No input data given";
  /** エラーメッセージ: 要素数不正 */
  private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";

  /**
   * ASN.1 Object の X509AlgorithmIdentifier への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509AlgorithmIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }
  /**
   * TLVの X509AlgorithmIdentifier への変換
   * 
   * @param inTLV
   *          {@code AlgorithmIdentifier} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  public X509AlgorithmIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  /**
   * コンストラクタ
   * 
   * @param inAlgorithm
   *          algorithm
   * @param inParam
   *          parameters<BR>
   *          - 必須 : NULL<BR>
   *          - それ以外 : 任意
   */
  public X509AlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParam) {

    // Only the OID is required. A null inParam leaves the parameters element out entirely, which
    // differs from passing an ASN1Any that holds an encoded NULL value.
    if (inAlgorithm == null) {
      throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
    }

    fAlgorithm = inAlgorithm;
    fParameters = inParam;

    addElement(fAlgorithm);
    if (inParam != null) {
      addElement(fParameters);
    }
  }

  /**
   * algorithmの取得
   * 
   * @return algorithm
   *          algorithm
   */
  public ASN1ObjectIdentifier getAlgorithm() {
    return fAlgorithm;
  }

  /**
   * parameters の取得
   * 
   * @return parameters
   *              parameters<BR>
   *              - 必須 : NULL<BR>
   *              - それ以外 : ASN1Any値 または null
   */
  public ASN1Any getParameters() {
    return fParameters;
  }
  /**
   * 初期化(デコード)<br>
   * <br>
   * 要件 : AlgorithmIdentifier !=null<br>
   * 要素数は 1 または 2
   * 
   * @param inSeq
   *              Sequence
   * @param inAsn1Dec
   *              デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException {
    
    // 要素数チェック
    if (inSeq.size() != 1 && inSeq.size() != 2) {
      // A sequence with no elements, or with more than two, is refused before any element is read.
      throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
    }

    // algorithm の生成
    ASN1Object obj = inSeq.getNextElement();
    // The first element must decode as an OBJECT IDENTIFIER; otherwise ASN1ObjectIdentifier throws
    // and construction fails.
    fAlgorithm = new ASN1ObjectIdentifier(obj, inAsn1Dec);
    addElement(fAlgorithm);

    // parameters の生成
    if (inSeq.hasMoreElements()) {
      obj = inSeq.getNextElement();
      // The second element is kept as an ASN1Any without being interpreted. With only one element,
      // fParameters stays null, and getParameters reports that null.
      fParameters = new ASN1Any(obj, inAsn1Dec);
      addElement(fParameters);
    }
  }
}
