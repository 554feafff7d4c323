/*
 * Represents a UniqueIdentifier as a plain bit string. Every constructor only passes its arguments
 * to the matching ASN1BitString constructor, so decoding, encoding and bit access are all
 * inherited.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * ASN.1スキーマ「UniqueIdentifier」に対応する(BitString)クラス。<br>
 * RFC3280やITU-T勧告 X.509に従う。
 * <pre>
 * ELE : UniqueIdentifier ::= BIT STRING 
 * </pre>
 */
public class X509UniqueIdentifier extends ASN1BitString {
  
  /**
   * ASN.1符号の復号化によりインスタンスを生成する。
   * @param inObj ASN.1標準仕様に基づきエンコードされたデータ
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509UniqueIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec)
    throws ASN1DecodingException {
    super(inObj, inAsn1Dec);
  }

  /**
   * TLV形式(Tag,Length,Value)のバイト列を復号化しインスタンスを生成する。
   * @param inTLV ASN.1標準仕様に基づきエンコードされたバイト列(TLV形式)
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509UniqueIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec)
    throws ASN1DecodingException {
    super(inTLV, inAsn1Dec);
  }
  
  /**
   * データ(boolean 1bit単位)から符号化データを作成する。
   * @param inBoolData 符号化するデータ(boolean 1bit単位)
   */
  public X509UniqueIdentifier(boolean[]inBoolData){
    // Takes one boolean per bit, the same form in which X509TBSCertificate reads decoded
    // identifiers back through getBooleanArray.
    super(inBoolData);
  }
  
  /**
   * データ(byte単位)から符号化データを作成する。
   * @param inByteData 符号化するデータ(byte単位)
   * @param inUseBitNum 実際に使用するbit数
   */
  public X509UniqueIdentifier(byte[]inByteData,int inUseBitNum){
    // inUseBitNum gives how many bits of inByteData count, which lets a bit length that is not a
    // multiple of eight be expressed.
    super(inByteData, inUseBitNum);
  }
}
