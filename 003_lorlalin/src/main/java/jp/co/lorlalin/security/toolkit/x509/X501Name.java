/*
 * Models an X.501 Name whose only alternative is an RDNSequence. It is built either by decoding a
 * SEQUENCE-tagged ASN.1 object or TLV, or from an X501RDNSequence that has already been built.
 * Every constructor ends by rendering the sequence into an RFC 2253 style string kept in fName, so
 * getName never recomputes it and a name that cannot be rendered is refused at construction. The
 * extensibility flag is set before decoding because decodeInitialize hands it down to
 * X501RDNSequence, which passes it on to each RDN and attribute. encode remembers the last BER or
 * DER result, so a repeated request with the same kind of encoder skips re-encoding.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Encoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1IA5String;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * X.501の {@code Name} <br>
 * Name ::= CHOICE { rdnSequence RDNSequence }<br>
 * 
 */
public class X501Name extends ASN1Choice {
  /** 名前文字列 */
  private String fName = null;
  
  /** 16進数の0 */
  private static final String ZERO = "0";
  /** 16進数の0xF */
  private static final int OXOF = 0xF;
  /** カンマ */
  private static final String COMMA = ",";
  /** セミコロン */
  private static final String SEMICOLON = ";";
  /** イコール */
  private static final String EQUAL = "=";
  /** プラス */
  private static final String PLUS = "+";
  /** エラーメッセージ: 処理に失敗 */
  private static final String ERRMSG_FAILURE_PROCESSING = "Failure in processing";
  /** エラーメッセージ: 対応していない文字列種別 */
  private static final String ERRMSG_NOT_SUPPORT_STRING = "It is the character sequence type which is not supported";
  /** エラーメッセージ: エンコードするオブジェクトなし */
  private static final String ERRMSG_NO_NULL_ENCODE_OBJECT = "No encode object given";
  /** 拡張規約 */
  private boolean fRulesOfExtensibility = false;
  /** CacheDataFormat: 設定なし */
  private static final int CACHE_DATA_FORMAT_NONE = 0;
  /** CacheDataFormat: BERデータ */
  private static final int CACHE_DATA_FORMAT_BER = 1;
  /** CacheDataFormat: DERデータ */
  private static final int CACHE_DATA_FORMAT_DER = 2;
  /** エンコードキャッシュのデータ形式 */
  private int fCacheDataFormat  = CACHE_DATA_FORMAT_NONE;
  /** エンコードキャッシュ */
  private byte[] fEncodeCache = null;

  /**
   * ASN.1 Object の X501Name への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   * @exception X509UnknownElementException
   *              認識できない X.509 Unknown Element
   */
  public X501Name(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException, X509UnknownElementException {
    decodeInitialize(inObj, inAsn1Dec);
  }
  /**
   * TLV の X501Name への変換
   * 
   * @param inTLV
   *          {@code Name} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   * @exception X509UnknownElementException
   *              認識できない X.509 Unknown Element
   */
  public X501Name(byte[] inTLV, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException, X509UnknownElementException {
    // The TLV is first parsed into an ASN1Any so that it follows the same object path as the other
    // constructor; a malformed TLV already fails here with ASN1DecodingException.
    ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);

    decodeInitialize(any, inAsn1Dec);
  }
  /**
   * 拡張規約対応: ASN.1 Object の {@code X501Name} への変換
   * 
   * @param inObj
   *          ASN.1 Object
   * @param inAsn1Dec
   *          デコーダ
   * @param inRulesOfExtensibility
   *          拡張可能
   * @exception ASN1DecodingException
   *              デコード失敗
   * @exception X509UnknownElementException
   *              認識できない X.509 Unknown Element
   */
  public X501Name(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
      throws ASN1DecodingException, X509UnknownElementException {
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    decodeInitialize(inObj, inAsn1Dec);
  }
  /**
   * 拡張規約対応: TLV の {@code X501Name} への変換
   * 
   * @param inTLV
   *          {@code Name} のTLV
   * @param inAsn1Dec
   *          デコーダ
   * @param inRulesOfExtensibility
   *          拡張可能
   * @exception ASN1DecodingException
   *              デコード失敗
   * @exception X509UnknownElementException
   *              認識できない X.509 Unknown Element
   */
  public X501Name(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
    throws ASN1DecodingException, X509UnknownElementException {
    ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
    // Must be assigned before decodeInitialize, which reads it when building the RDNSequence;
    // assigned afterwards it would have no effect on the decoded children.
    fRulesOfExtensibility = inRulesOfExtensibility;
    
    decodeInitialize(any, inAsn1Dec);
  }
  /**
   * コンストラクタ
   * 
   * @param inRDN
   *          X.501 RDNSequence
   */
  public X501Name(X501RDNSequence inRDN) {
    // Stores the sequence as the chosen alternative; getRDNSequence reads it back by casting
    // getObject, and getRFC2253Name depends on that.
    super(inRDN);
    
    try {
      // A rendering failure, such as an attribute value of an unsupported string type, becomes
      // IllegalArgumentException here, whereas the decoding constructors report it as
      // X509DecodingException.
      fName = getRFC2253Name();
    } catch (ASN1DecodingException ex) {
      // Illegal StringのOIDにより、RDNSequenceの作成に失敗
      throw new IllegalArgumentException(ex.getMessage());
    }
  }

  /**
   * X501RDNSequenceの取得
   * 
   * @return X501RDNSequence
   */
  public X501RDNSequence getRDNSequence() {
    // The cast holds because every constructor stores an X501RDNSequence as the chosen object.
    return (X501RDNSequence)getObject();
  }

  /**
   * 需要DNの取得 RFC 2253形式の需要DN
   * 
   * @return 需要DN
   */
  public String getName() {
    // Computed once at construction; a constructed object always has it set, because each
    // constructor either assigns it or throws.
    return fName;
  }
  /**
   * ASN.1 Object のエンコード
   * 
   * @param inEncoder
   *          エンコードモジュール
   * @return 暗号化データ
   * @exception ASN1EncodingException
   *              エンコード失敗
   */
  @Override
  public synchronized byte[] encode(ASN1Encoder inEncoder) throws ASN1EncodingException {
    // getUseEncoder picks the encoder actually used, and a null result is refused before any cache
    // lookup.
    ASN1Encoder useEncoder = getUseEncoder(inEncoder);
    byte[] retBytes = null;
    int nCacheDataFormat = CACHE_DATA_FORMAT_NONE;

    if (useEncoder == null) {
      throw new IllegalArgumentException(ERRMSG_NO_NULL_ENCODE_OBJECT);
    }

    // DERでキャッシュが存在する場合は、キャッシュを返す。
    if (inEncoder instanceof ASN1DEREncoder) {
      // The cache is reused only when the kind of the requested encoder matches the kind that
      // produced it. For example, a DER call after a BER call re-encodes and replaces the BER
      // bytes with DER bytes.
      if (fCacheDataFormat == CACHE_DATA_FORMAT_DER) {
        return ASN1Util.arraycopy(fEncodeCache);
      } else {
        nCacheDataFormat = CACHE_DATA_FORMAT_DER;
      }
    } else if (inEncoder instanceof ASN1BEREncoder) {
      // BERでキャッシュが存在する場合は、キャッシュを返す。
      if (fCacheDataFormat == CACHE_DATA_FORMAT_BER) {
        return ASN1Util.arraycopy(fEncodeCache);
      } else {
        nCacheDataFormat = CACHE_DATA_FORMAT_BER;
      }
    }

    // An encoder that is neither DER nor BER leaves nCacheDataFormat at NONE. Its result is stored
    // but can never be returned from the cache, and it also replaces whatever BER or DER result
    // was cached before.
    retBytes = super.encode(inEncoder);

    // キャッシュを更新する。
    fEncodeCache = retBytes;
    // Bytes and format are updated together inside the synchronized method, so another thread
    // never sees bytes of one kind labelled as the other.
    fCacheDataFormat = nCacheDataFormat;

    return ASN1Util.arraycopy(fEncodeCache);
  }
  /**
   * RFC2253形式の需要DN
   * 
   * @return RFC2253形式の需要DN
   * @exception ASN1DecodingException
   *              デコード失敗
   */
  private String getRFC2253Name() throws ASN1DecodingException {
    // Builds the string by inserting at the front of oBuf, so RDNs come out last first, in reverse
    // of their encoded order. The attributes of one RDN are walked from last to first, so that
    // front insertion leaves them in encoded order. Example: RDNs [C=x], [O=y], [CN=z] in that
    // order give CN=z,O=y,C=x.
    StringBuffer oBuf = new StringBuffer();
    //一番外側の階層はSequence
    X501RDNSequence rdnSeq = getRDNSequence();
    //下の階層のsetへアクセス(RDNSがSequenceConstructionやSetConstructionの場合処理に注意)
    for(int i = 0;i < rdnSeq.size();i++){
      X501RelativeDistinguishedName rdn = rdnSeq.getRelativeDistinguishedName(i);
      //RDN同士の連結
      if(i > 0){
        // The comma goes to the front before this RDN's pairs are inserted ahead of it, so it ends
        // up between this RDN and the ones already built; an empty sequence yields an empty
        // string.
        oBuf.insert(0, COMMA);
      }
      for(int j = rdn.size()-1;j>=0;j--){
        X501AttributeTypeAndValue atav = rdn.getAttributeTypeAndValue(j);
        //OIDString
        String name = atav.getAttributeType().getOIDString();
        // Trimmed and upper-cased so that the lookup in fOID2253 compares against a normalized
        // string.
        name = name.trim().toUpperCase();
        X501AttributeValue ds = atav.getAttributeValue();
        //AttributeName+Valueのフォーマット
        String value = "";
        // The string type is checked for every attribute, even one whose OID has no short name and
        // is later shown in hex, so one unsupported type always fails the whole name.
        if(this.checkX520DirectoryString(ds)){
          //X520DirectoryStringのバリエーションのため
          try{
            value = new X520DirectoryString(ds, new ASN1BERDecoder()).getString();
          }catch(java.io.UnsupportedEncodingException e){
            throw new ASN1DecodingException("Unsupported String Encoding");
          }
        }else if(ds.equalTagNumber(22)){
          try{
            value = new ASN1IA5String(ds, new ASN1BERDecoder()).getString();
          }catch(java.io.UnsupportedEncodingException e){
            throw new ASN1DecodingException("Unsupported String Encoding");
          }
        }else{
          throw new ASN1DecodingException(ERRMSG_NOT_SUPPORT_STRING);
        }

        // checkSupportOID returns the short name for a listed OID or the OID unchanged, so
        // comparing against name tells whether a short name was found.
        String nameOid = checkSupportOID(name, X509Util.fOID2253);
        if(!nameOid.equals(name)){
          //nameはOIDのSN属性に変換された状態を意味する。
          name = nameOid;
          //value中でEscapeが必要な文字を変換する。
          value = this.getEscapeName(value, X509Util.fEscape2253);
        }else{
          // Without a short name, the value is shown as # followed by its whole TLV in hex, two
          // lowercase digits per byte. Example: byte 0x0C gives int16 12, which is not above 0xF,
          // so a zero is prefixed and 0c results; byte -102 masked with 0xFF gives 154, written
          // 9a.
          value = "#";
          byte[] byArr = ds.getTLV();
          for(int h = 0;h < byArr.length;h++){
            Byte by = new Byte(byArr[h]);
            //下1バイトのみ
            int int16 = by.intValue() & 0xFF;
            if(int16 > OXOF){
              value = value+Integer.toHexString(int16);
            }else{
              value = value+ZERO+Integer.toHexString(int16);
            }
          }
        }
        //1つのRDNに複数のAttributeTypeAndValueがある場合はプラスで連結
        if(j<rdn.size()-1){
          // Added for every attribute except the first one processed, that is, all but the last in
          // encoded order. It lands between the new pair and the pairs already inserted for this
          // RDN.
          oBuf.insert(0, PLUS);
        }
        //AttributeNameとValueをイコールで連結
        StringBuffer oTemp = new StringBuffer(name.length()
                          + EQUAL.length()
                          + value.length());
        oTemp.append(name);
        oTemp.append(EQUAL);
        oTemp.append(value);
        // The pair goes to the very front, ahead of any plus or comma just inserted.
        oBuf.insert(0, oTemp.toString());
      }
    }
    return oBuf.toString();
  }
  /**
   * エスケープが必要な文字にエスケープ文字"¥"を連結する。
   * @param inValue フィルター対象文字列
   * @param inEscape エスケープリスト
   * @return エスケープ処理が施された後の文字列
   */
  private String getEscapeName(String inValue, String[] inEscape){
    // Each entry of inEscape is searched for in turn, and a backslash is inserted before every
    // match. startIndex stays 0, so the text before the match is always kept whole. Entries run
    // one after another, so backslashes inserted for one entry are seen by later ones. Example:
    // value a,b with entry "," becomes a\,b.
    int startIndex = 0;
    String outStr = inValue;
    for(int i = 0;i < inEscape.length;i++){
      //貪欲マッチングで対応（文字列の最後の"+"とかはない追加する時は要注意
      int fromIndex = 0;
      while((fromIndex = outStr.indexOf(inEscape[i], fromIndex)) != -1){
        outStr = outStr.substring(startIndex, fromIndex)
                    +'\\'
                    +outStr.substring(fromIndex, outStr.length());
        // Skipping two positions steps over the inserted backslash and the matched character, so
        // the same match is not found again and the loop ends; in the a,b example the search
        // resumes at index 3.
        fromIndex += 2;//"¥"+1文字を超える時点でマッチングの終了。
      }
    }
    return outStr;
  }
  /**
   * OIDがSN変換のリストに含まれる場合返却。
   * @param inType OID文字列
   * @param inOid SN変換リスト
   * @return OIDかSN変換されたAttributeName
   */
  private String checkSupportOID(String inType, Vector inOid){
    // Each element of inOid is a String array holding the OID first and the name to show second,
    // and the first matching pair wins. An OID that is not listed comes back as given, so the
    // caller falls back to the hex form.
    for(int i = 0;i < inOid.size();i++){
      String[] oidArr = (String[])inOid.elementAt(i);
      if(oidArr[0].equals(inType)){
        return oidArr[1];
      }
    }
    //エラーは吐かずにそのまま返して、OIDのまま表示する。
    return inType;
  }
  /**
   * X520DirectoryString のチェック<br>
   * 要件 : X.520 Directory String のいずれかのタグであること
   * 
   * @param any
   *          ASN.1 Object
   * @return タグチェック結果
   */
  private boolean checkX520DirectoryString(ASN1Object any) {
    // Tag numbers 20, 19, 28, 12 and 30 are the universal tags of TeletexString, PrintableString,
    // UniversalString, UTF8String and BMPString, the choices X520DirectoryString decodes.
    if (any.equalTagNumber(20)) {
      return true;
    }
    if (any.equalTagNumber(19)) {
      return true;
    }
    if (any.equalTagNumber(28)) {
      return true;
    }
    if (any.equalTagNumber(12)) {
      return true;
    }
    if (any.equalTagNumber(30)) {
      return true;
    }
    return false;
  }

  /**
   * 初期化(デコード) 要件 : Name !=null Name のタグは RDNSequence
   * 
   * @param inObj
   *          Name
   * @param inAsn1Dec
   *          デコーダ
   * @exception ASN1DecodingException
   *              デコード失敗
   * @exception X509UnknownElementException
   *              認識できない X.509 Unknown Element
   */
  private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec)
      throws ASN1DecodingException, X509UnknownElementException {
    // The ASN1Any is built only for the tag test; the original inObj is what X501RDNSequence
    // decodes.
    ASN1Any any = new ASN1Any(inObj, inAsn1Dec);

    // タグのチェック
    if (!any.equalTag(16, (byte) 0)) {
      // Tag 16 in class 0 is the universal SEQUENCE tag, the only encoding accepted for an
      // RDNSequence.
      throw new X509UnknownElementException("Name is not RDNSequence");
    }
    // X.501 RDNSequence を格納
    setObject(new X501RDNSequence(inObj, inAsn1Dec, fRulesOfExtensibility));
    
    // RFC2253形式の需要DNの生成
    try {
      // Rendering errors surface as X509DecodingException, so callers of the decoding constructors
      // see a decode failure.
      fName = getRFC2253Name();
    } catch (ASN1DecodingException ex) {
      // Illegal StringのOIDにより、RDNSequenceの作成に失敗
      throw new X509DecodingException(ex.getMessage());
    }
  }
}
