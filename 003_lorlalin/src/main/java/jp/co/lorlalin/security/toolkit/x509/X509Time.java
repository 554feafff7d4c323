/*
 * Decodes a Time choice into a GeneralizedTime or a UTCTime object, chosen by tag number, and
 * exposes it as a Date. Both constructors wrap the input in ASN1Any so the tag can be inspected
 * before a type is picked. decodeInitialize then stores the chosen object with setObject, and
 * getDate reads it back through getObject.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Date;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Time;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UTCTime;

/**
 * ASN.1スキーマ「Time」に対応する(Choice)クラス。<br>
 * RFC3280やITU-T勧告 X.509に従う。
 * <pre>
 * ELE : Time ::= CHOICE {
 *    +-- utcTime	: UTCTime,
 *    +-- generalTime	: GeneralizedTime }
 * </pre>
 */
public class X509Time extends ASN1Choice {
  
  /**	
   * ASN.1符号の復号化によりインスタンスを生成する。
   * @param inObj ASN.1標準仕様に基づきエンコードされたデータ
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509Time(ASN1Object inObj, ASN1Decoder inAsn1Dec)
  throws ASN1DecodingException {

    ASN1Any any = new ASN1Any(inObj, inAsn1Dec);
    decodeInitialize(any, inAsn1Dec);
  }
  
  /**
   * TLV形式(Tag,Length,Value)のバイト列を復号化しインスタンスを生成する。
   * @param inTLV ASN.1標準仕様に基づきエンコードされたバイト列(TLV形式)
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509Time(byte[] inTLV, ASN1Decoder inAsn1Dec)
  throws ASN1DecodingException {

    ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
    decodeInitialize(any, inAsn1Dec);
  }
 
  /**
   * 格納された時刻をDate型で取得する。
   * @return Date型の日付
   */
  public Date getDate(){
    // The cast holds for decoded instances, because decodeInitialize only ever stores an
    // ASN1GeneralizedTime or an ASN1UTCTime.
    ASN1Time time = (ASN1Time)this.getObject();
    return time.getTime();
  }
  
  /**
   * タグ番号に応じてGeneralizedTimeまたはUTCTimeとして復号する。
   * @param inAny 復号対象
   * @param inAsn1Dec 復号に使用するデコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  private void decodeInitialize(ASN1Any inAny, ASN1Decoder inAsn1Dec)
  throws ASN1DecodingException {

    ASN1Time time = null;

    // Tag 24 is the universal GeneralizedTime tag and 23 is UTCTime. Only the tag number is
    // compared, and any other number fails with "Unsupported type", leaving no object set.
    if(inAny.equalTagNumber(24)){//GeneralizedTime
      time = new ASN1GeneralizedTime(inAny,inAsn1Dec);
    }else if(inAny.equalTagNumber(23)){//UTCTime
      time = new ASN1UTCTime(inAny,inAsn1Dec);
    }else{
      throw new X509DecodingException(this, "Unsupported type");
    }
    
    this.setObject(time);
  }
}
