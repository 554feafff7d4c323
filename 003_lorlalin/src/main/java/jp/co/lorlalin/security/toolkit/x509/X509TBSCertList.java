/*
 * Decodes the to-be-signed part of a revocation list. Each field is kept as a typed member and,
 * when it was present in the input, also as an element of the inherited sequence used for
 * re-encoding. Both constructors hand the parsed sequence to decodeInitialize, which walks it once
 * with getNextElement. It reads mandatory fields by position and optional ones by tag, and returns
 * early when the input runs out. checkDate requires nextUpdate to be no earlier than thisUpdate.
 * encode keeps its last BER or DER output, so a repeated call with the same kind of encoder skips
 * re-encoding.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Date;
import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Encoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * ASN.1スキーマ「TBSCertList」に対応する(Sequence)クラス。<br>
 * RFC3280やITU-T勧告 X.509に従う。
 * <pre>
 * ELE : TBSCertList ::= SEQUENCE {
 * O    +-- <b>version</b>                 : Version OPTIONAL,
 *                         -- <b>If present, the act value is v2</b>
 * M    +-- <b>signature</b>               : AlgorithmIdentifier,
 * M    +-- <b>issuer</b>                  : Name,
 * M    +-- <b>thisUpdate</b>              : Time,
 * O    +-- <b>nextUpdate</b>              : Time OPTIONAL,
 * O    +-- <b>revokedCertificates</b>     : SEQUENCE OF SEQUENCE  {
 * M        |   userCertificate         : CertificateSerialNumber,
 * M        |   revocationDate          : Time,
 * O        |   crlEntryExtensions      : Extensions OPTIONAL }
 *                                                  OPTIONAL,
 * O    +-- <b>crlExtensions</b>           : [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public final class X509TBSCertList extends ASN1Sequence {

  // ---------------------------------------------------------------------------
  // (constants)
  // ---------------------------------------------------------------------------

  private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number"
    + " of elements";
  private static final String ERRMSG_VERSION = "Illegal version";
  private static final String ERRMSG_EXTENSIONS = "Illegal Extensions";
  private static final String ERRMSG_TAG_NUMBER = "Illegal Tag Number";
  private static final String ERRMSG_DATA = "Unnecessary data is attached";
  private static final String ERRMSG_NO_NULL_ENCODE_OBJECT = "No encode object"
    + " given";
  private static final String ERRMSG_DATE = "nextUpdate is before thisDate";
  
  // ---------------------------------------------------------------------------
  // (member value)
  // ---------------------------------------------------------------------------

  /**
   * 格納された情報
   */
  private X509Version fVersion = null; //存在する場合はV2(数値2)のみ有効
  private X509AlgorithmIdentifier fSignature = null;
  private X501Name fIssuer = null;
  private X509Time fThisUpdate = null;
  /**
   * nextUpdate, revokedCertificates and crlExtensions stay null when they are absent from the
   * input, so their getters return null in that case.
   */
  private X509Time fNextUpdate = null;
  private X509RevokedCertificates fRevokedCertificates = null;
  private X509Extensions fCrlExtensions = null; 

  /**
   * 符号化したデータ種別(非)
   */
  private static final int CACHE_DATA_FORMAT_NONE = 0;
  
  /**
   * 符号化したデータ種別(BER)
   */
  private static final int CACHE_DATA_FORMAT_BER = 1;
  
  /**
   * 符号化したデータ種別(DER)
   */
  private static final int CACHE_DATA_FORMAT_DER = 2;
  
  /**
   * どのエンコーダが使用されているか識別する変数
   */
  private int fCacheDataFormat = CACHE_DATA_FORMAT_NONE;
  
  /**
   * 符号化したデータ
   */
  private byte[] fEncodeCache = null;

  // ---------------------------------------------------------------------------
  // (constructor)
  // ---------------------------------------------------------------------------
  
  /**
   * ASN.1符号の復号化によりインスタンスを生成する。
   * @param inObj ASN.1標準仕様に基づきエンコードされたデータ
   * @param inAsn1Dec デコーダ
   * @throws ASN1DecodingException 復号化処理エラー
   */
  public X509TBSCertList(ASN1Object inObj, ASN1Decoder inAsn1Dec)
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
  public X509TBSCertList(byte[] inTLV, ASN1Decoder inAsn1Dec)
    throws ASN1DecodingException {

    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  // ---------------------------------------------------------------------------
  // (getter)
  // ---------------------------------------------------------------------------

  /**
   * バージョンを取得する。
   * @return バージョン
   */
  public X509Version getVersion(){
    // Never null after decoding: when the input has no version, decodeInitialize stores a version
    // of 0 that is not part of the encoded elements.
    return this.fVersion;
  }
  
  /**
   * 署名に対するアルゴリズム識別子を取得する。
   * @return アルゴリズム
   */
  public X509AlgorithmIdentifier getSignature(){
    return this.fSignature;  
  }
  
  /**
   * CRLを発行する認証局のDNを取得する。
   * @return 発行者情報
   */
  public X501Name getIssuer(){
    return this.fIssuer;
  }
  
  /**
   * このCRLの発行日付を取得する。
   * @return このCRLの発行日付
   */
  public X509Time getThisUpdate(){
   return this.fThisUpdate; 
  }
  
  /**
   * 次回発行予定日付を取得する。
   * @return 次回発行予定日付
   */
  public X509Time getNextUpdate(){
    return this.fNextUpdate;
  }

  /**
   * 失効された証明書に関する情報を取得する。
   * @return 失効証明書に関する情報
   */
  public X509RevokedCertificates getRevokedCertificates(){
    return this.fRevokedCertificates;
  }
  
  /**
   * CRL全体に適用される拡張属性を取得する。
   * @return 拡張属性
   */
  public X509Extensions getCrlExtensions(){
    return this.fCrlExtensions;
  }
  
  // ---------------------------------------------------------------------------
  // (common methods)
  // ---------------------------------------------------------------------------

  /**{@inheritDoc}*/
  @Override
  public synchronized byte[] encode(ASN1Encoder inEncoder) 
    throws ASN1EncodingException {

    ASN1Encoder useEncoder = getUseEncoder(inEncoder);
    // An encoder that is neither DER nor BER leaves this at NONE, so its output is stored but
    // never returned from the cache.
    int nCacheDataFormat = CACHE_DATA_FORMAT_NONE;
    
    if (useEncoder == null) {
     throw new IllegalArgumentException(ERRMSG_NO_NULL_ENCODE_OBJECT);
    }
    
    //同じ種別で符号化済みならキャッシュを返す
    if (inEncoder instanceof ASN1DEREncoder) {
      // The DER test comes before the BER test, so an encoder that is an instance of both is
      // cached as DER.
      if (this.fCacheDataFormat == CACHE_DATA_FORMAT_DER) {
        return ASN1Util.arraycopy(this.fEncodeCache);
      }

      nCacheDataFormat = CACHE_DATA_FORMAT_DER;
    }else if(inEncoder instanceof ASN1BEREncoder){
      if (this.fCacheDataFormat == CACHE_DATA_FORMAT_BER) {
        return ASN1Util.arraycopy(this.fEncodeCache);
      }
      
      nCacheDataFormat = CACHE_DATA_FORMAT_BER;
    }

    // There is one cache slot, so a call with the other kind of encoder overwrites it, and
    // alternating DER and BER calls encode every time.
    byte[] retBytes = super.encode(inEncoder);
    this.fEncodeCache = retBytes;
    this.fCacheDataFormat = nCacheDataFormat;
    return ASN1Util.arraycopy(this.fEncodeCache);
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
    
    //要素数の上限・下限値チェック
    if( (inSeq.size() < 3) || (inSeq.size() > 7) ){
      // Three is the count of mandatory fields (signature, issuer, thisUpdate); seven adds all
      // four optional ones.
      throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
    }

    //Versionが省略された場合の考慮
    ASN1Object obj = inSeq.getNextElement();
    
    // A version is recognized only as a universal INTEGER (tag 2) in first position. Anything else
    // is treated as the signature, with the version taken as absent.
    if(obj.equalTag(2, (byte)0x00)){//versionが存在する場合
      
      this.fVersion = new X509Version(obj.getTLV(),inAsn1Dec);

      //存在する場合はv2(数値2)のみ有効
      int nV = this.fVersion.getVersion();
      // A present version must have the value 2; an explicit 0 or 1 fails here.
      if(nV != 2){
        throw new X509DecodingException(this, ERRMSG_VERSION);
      }
      
      // The version element is added only when it was in the input, so re-encoding keeps it
      // present or absent as it was.
      this.addElement(this.fVersion);
      obj = inSeq.getNextElement();

    }else{ //versionが省略された場合

      //要素には追加せずデフォルト値として保持
      this.fVersion = new X509Version(0);
      
    }
    
    //signature
    this.fSignature = new X509AlgorithmIdentifier(obj.getTLV(),inAsn1Dec);
    this.addElement(this.fSignature);
    obj = inSeq.getNextElement();
    
    //issuer
    try{
      // X501Name reports unknown content with X509UnknownElementException, which is rethrown as
      // X509DecodingException keeping only its message.
      this.fIssuer = new X501Name(obj.getTLV(),inAsn1Dec);
    }catch(X509UnknownElementException ex){
      throw new X509DecodingException(ex.getMessage());
    }
    
    this.addElement(this.fIssuer);
    obj = inSeq.getNextElement();
    
    //thisUpdate
    this.fThisUpdate = new X509Time(obj.getTLV(),inAsn1Dec);
    this.addElement(this.fThisUpdate);
    
    //ここまでで後続のNextUpdate以降が無い場合は終了
    try{
      // Input may end after thisUpdate: getNextElement signals the end with
      // NoSuchElementException, and here that means a CRL with no optional fields.
      obj = inSeq.getNextElement();
    }catch(NoSuchElementException ex){
      return;
    }
    
    //nextUpdate (UTCTime または GeneralizedTime)
    if((obj.equalTag(23, (byte)0x00)) || 
       (obj.equalTag(24, (byte)0x00))){
      
      // Reached only for UTCTime (tag 23) or GeneralizedTime (tag 24). Any other tag falls
      // through, and the same element is tested as revokedCertificates.
      this.fNextUpdate = new X509Time(obj.getTLV(),inAsn1Dec);
      // checkDate runs only once both times are set. Because Date.before is strict, a nextUpdate
      // equal to thisUpdate passes, while one a second earlier fails.
      this.addElement(this.fNextUpdate);

      //nextUpdateがthisUpdateより前でないかチェック
      this.checkDate();

      try{
        obj = inSeq.getNextElement();
      }catch(NoSuchElementException ex){
        return;
      }
    }
    
    //revokedCertificates
    if(obj.equalTag(16, (byte)0x00)){
      
      //省略可能要素なので、この段階で見つかった場合のみ読み込み
      this.fRevokedCertificates = new X509RevokedCertificates(obj.getTLV(), inAsn1Dec);
      // The revoked list is recognized by the universal SEQUENCE tag 16 alone, since it is the
      // only optional field here carrying that tag.
      this.addElement(this.fRevokedCertificates);
      
      //ここまでで後続のcrlExtensionが無い場合は終了
      try{
        obj = inSeq.getNextElement();
      }catch(NoSuchElementException ex){
        return;
      }
    }
    
    //crlExtensions
    if(obj.equalTag(0, (byte)0x80)){
      
      //[0]explicit
      ASN1Explicit expl = new ASN1Explicit(obj, inAsn1Dec);
      // The [0] explicit wrapper is opened to check that the inner Extensions sequence has
      // content; an empty one is rejected in the else branch below.
      ASN1Sequence seq = new ASN1Sequence(expl, inAsn1Dec);

      //中身があった場合のみ読み込む
      if(seq.getValue().length != 0){
        // X509Extensions is built from the explicit wrapper. A new [0] explicit around the decoded
        // extensions is what gets added, so the stored element wraps the typed object.
        this.fCrlExtensions = new X509Extensions(expl, inAsn1Dec);
        expl = new ASN1Explicit(fCrlExtensions, 0);
        this.addElement(expl);
      }else{
        throw new X509DecodingException(this, ERRMSG_EXTENSIONS);
      }
    }else{
      // An element that matches none of the optional tags ends decoding, for example an INTEGER
      // directly after thisUpdate (not 23 or 24, not 16, not [0]).
      throw new X509DecodingException(this, ERRMSG_TAG_NUMBER);
    }
    
    //残存データがある場合はエラーとする
    if(inSeq.hasMoreElements()){
      // Reached only when crlExtensions, the last field, was present, because the earlier returns
      // happen only at the end of the input; anything after it is rejected.
      throw new X509DecodingException(this, ERRMSG_DATA);
    }
  }

  /**
   * nextUpdateとthisUpdateが正しい順序になっているかどうかを確認する。
   * @throws X509DecodingException nextUpdateがthisUpdateより前の日付である場合
   */
  private void checkDate() throws X509DecodingException{
    
    //nextUpdateが存在する場合のみチェック
    if(this.fNextUpdate != null){
      
      //thisUpdate, nextUpdateをDate型に変換して日付前後関係を判別
      Date thisDate = this.fThisUpdate.getDate();
      Date nextDate = this.fNextUpdate.getDate();
      
      // thisUpdate is always set by this point, since decodeInitialize calls this only after both
      // times are decoded.
      if(nextDate.before(thisDate) == true){
        throw new X509DecodingException(this, ERRMSG_DATE);
      }
    }
  }
}
