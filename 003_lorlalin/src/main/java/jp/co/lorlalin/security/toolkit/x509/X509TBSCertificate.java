/*
 * Decodes the to-be-signed part of an X.509 certificate. Each field is held as a typed member, and
 * the inherited element list is rebuilt, with the tagged fields rewrapped, for later encoding.
 * Both constructors parse the input as an ASN1Sequence and pass it to decodeInitialize. That
 * method reads either a [0] version or the serial number first, then the next five fields by
 * position, then up to three tagged optional fields in fixed order. checkVersion adds a DER-only
 * rule on the version, and encode caches its last BER or DER output per kind of encoder.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Encoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * ASN.1スキーマ「TBSCertificate」に対応する(Sequence)クラス。<br>
 * RFC3280やITU-T勧告 X.509に従う。
 * <pre>
 * ELE : TBSCertificate ::= SEQUENCE {
 * O  +-- version                : [0] EXPLICIT Version DEFAULT v1, 
 * M  +-- serialNumber           : CertificateSerialNumber, 
 * M  +-- signature              : AlgorithmIdentifier, 
 * M  +-- issuer                 : Name, 
 * M  +-- validity               : Validity, 
 * M  +-- subject                : Name, 
 * M  +-- subjectPublicKeyInfo   : SubjectPublicKeyInfo, 
 * O  +-- issuerUniqueID         : [1] IMPLICIT UniqueIdentifier OPTIONAL, 
 * O  +-- subjectUniqueID        : [2] IMPLICIT UniqueIdentifier OPTIONAL, 
 * O  +-- extensions             : [3] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public final class X509TBSCertificate extends ASN1Sequence {
  
  // ---------------------------------------------------------------------------
  // (constants)
  // ---------------------------------------------------------------------------

  private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number"
    + " of elements";
  private static final String ERRMSG_DEFAULT_VERSION_SET_DERDECODING = 
    "DEFAULT value must not be set at version in DER decoding";
  private static final String ERRMSG_NO_NULL_ENCODE_OBJECT = "No encode object"
    + " given";
  
  // ---------------------------------------------------------------------------
  // (member value)
  // ---------------------------------------------------------------------------
  
  /**
   * 格納された情報
   */
  private X509Version fVersion = null;
  private ASN1Integer fSerialNumber = null;
  private X509AlgorithmIdentifier fSignature = null;
  private X501Name fIssuer = null;
  private X509Validity fValidity = null;
  private X501Name fSubject = null;
  private X509SubjectPublicKeyInfo fSubjectPublicKeyInfo = null;
  /**
   * The unique identifiers and the extensions stay null unless their tags appear in the input.
   */
  private X509UniqueIdentifier fIssuerUniqueID = null;
  private X509UniqueIdentifier fSubjectUniqueID = null;
  private X509Extensions fExtensions = null;
  
  /**
   * 初期値
   */
  private static final int DEFAULT_VERSION = 0x00;
  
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
  public X509TBSCertificate(ASN1Object inObj, ASN1Decoder inAsn1Dec)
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
  public X509TBSCertificate(byte[] inTLV, ASN1Decoder inAsn1Dec)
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
  public int getVersion(){
    // Needs no null check because decodeInitialize always sets fVersion, using 0 when the input
    // omits it.
    return this.fVersion.getVersion();
  }
  
  /**
   * シリアル番号を取得する。
   * @return シリアル番号
   */
  public byte[] getSerialNumber(){
    // Returns the serial as the bytes from ASN1Integer.getBytes rather than as a number.
    return this.fSerialNumber.getBytes();
  }
  
  /**
   * 署名に対するアルゴリズム識別子を取得する。
   * @return アルゴリズム
   */
  public X509AlgorithmIdentifier getSignature(){
    return this.fSignature;  
  }
  
  /**
   * 証明書を発行する認証局のDNを取得する。
   * @return 発行者情報
   */
  public X501Name getIssuer(){
    return this.fIssuer;
  }
  
  /**
   * 証明書の有効期間を取得する。
   * @return 有効期間
   */
  public X509Validity getValidity(){
    return this.fValidity;
  }
  
  /**
   * この証明書のサブジェクトを取得する。
   * @return サブジェクト
   */
  public X501Name getSubject(){
    return this.fSubject;
  }
  
  /**
   * サブジェクト公開鍵情報を取得する。
   * @return サブジェクト公開鍵情報
   */
  public X509SubjectPublicKeyInfo getSubjectPublicKeyInfo(){
    return this.fSubjectPublicKeyInfo;
  }
  
  /**
   * 発行者ユニークID(オプショナル)を取得する。<br>
   * 存在しない場合はnullを返す。
   * @return 発行者ユニークID(オプショナル)
   */
  public boolean[] getIssuerUniqueID(){
    // Returns null rather than an empty array when the field was absent, so a caller can tell
    // absence from an empty bit string.
    if(this.fIssuerUniqueID != null){
      return this.fIssuerUniqueID.getBooleanArray();
    }else{
      return null;
    }
  }
  
  /**
   * サブジェクトユニークID(オプショナル)を取得する。<br>
   * 存在しない場合はnullを返す。
   * @return サブジェクトユニークID(オプショナル)
   */
  public boolean[] getSubjectUniqueID(){
    if(this.fSubjectUniqueID != null){
      return this.fSubjectUniqueID.getBooleanArray();
    }else{
      return null;
    }
  }
  
  /**
   * X.509 v3拡張を取得する。
   * @return X.509 v3拡張
   */
  public X509Extensions getExtensions(){
    return this.fExtensions;
  }
  
  // ---------------------------------------------------------------------------
  // (common methods)
  // ---------------------------------------------------------------------------

  /**{@inheritDoc}*/
  @Override
  public synchronized byte[]  encode(ASN1Encoder inEncoder) 
    throws ASN1EncodingException {

    // An encoder that is neither DER nor BER keeps this at NONE, so its output is stored but never
    // returned from the cache.
    int nCacheDataFormat = CACHE_DATA_FORMAT_NONE;
    
    //同じ種別で符号化済みならキャッシュを返す
    if (inEncoder instanceof ASN1DEREncoder) {
      // DER is tested first, so an encoder that is an instance of both classes is cached as DER.
      // Switching between DER and BER overwrites the single cache each time.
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

    this.fEncodeCache = super.encode(inEncoder);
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
    if( (inSeq.size() < 6) || (inSeq.size() > 10) ){
      // Six is the count of fields from serialNumber through subjectPublicKeyInfo; ten adds the
      // version, both unique IDs and the extensions.
      throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
    }
    
    //versionが存在する場合と省略された(DEFAULT)場合を考慮
    ASN1Object obj = inSeq.getNextElement();
    
    // (byte)-0x80 equals (byte)0x80, the context-specific class, so this matches the [0] tag that
    // carries an explicit version.
    if(obj.equalTag(0, (byte)-0x80)){
      //version
      // [0]explicitタグが付いているのでExplicitとして読み込み
      ASN1Explicit exp = new ASN1Explicit(obj, inAsn1Dec);
      // The version is decoded from inside the explicit wrapper, not from the tagged element
      // itself.
      this.fVersion = new X509Version(exp, inAsn1Dec);

      //DERでDEFAULT値が設定されていないか確認
      if(this.checkVersion(this.fVersion,inAsn1Dec) == false){
        throw new X509DecodingException(this, ERRMSG_DEFAULT_VERSION_SET_DERDECODING);
      }

      //addElementするのはExplicitとしてaddElement
      exp = new ASN1Explicit(fVersion, 0);
      // A new [0] explicit wrapper around the decoded version is added, so the element list keeps
      // the input's tagging.
      this.addElement(exp);
      
      //serialNumber
      obj = inSeq.getNextElement();
      // With a version present, the serial number is the next element. When the version is absent,
      // the first element itself is the serial, which is why both branches read it.
      this.fSerialNumber = new ASN1Integer(obj, inAsn1Dec);
      this.addElement(this.fSerialNumber);

    //versionが省略された場合
    }else if(obj.equalTag(2, (byte)0)) {
      // An untagged INTEGER in first position means the version was omitted. 0 is stored as the
      // default but not added to the elements, so re-encoding also leaves it out.
      this.fVersion = new X509Version(0);
      this.fSerialNumber = new ASN1Integer(obj, inAsn1Dec);
      this.addElement(this.fSerialNumber);
      
    }else{
      // A first element that is neither [0] nor INTEGER cannot start this sequence.
      throw new X509DecodingException(this, "Illegal Tag Number");
    }
    
    //signature
    obj = inSeq.getNextElement();
    // The fields from signature to subjectPublicKeyInfo are read by position with no tag test.
    this.fSignature = new X509AlgorithmIdentifier(obj.getTLV(),inAsn1Dec);
    this.addElement(this.fSignature);
    
    //issuer
    obj = inSeq.getNextElement();
    try{
      this.fIssuer = new X501Name(obj.getTLV(),inAsn1Dec);
    }catch(X509UnknownElementException ex){
      // Unknown-element failures from X501Name are rethrown as X509DecodingException with the same
      // message; the subject below is handled the same way.
      throw new X509DecodingException(ex.getMessage());
    }
    this.addElement(this.fIssuer);
    
    //validity
    obj = inSeq.getNextElement();
    this.fValidity = new X509Validity(obj.getTLV(),inAsn1Dec);
    this.addElement(this.fValidity);
    
    //subject
    obj = inSeq.getNextElement();
    try{
      this.fSubject = new X501Name(obj.getTLV(),inAsn1Dec);
    }catch(X509UnknownElementException ex){
      throw new X509DecodingException(ex.getMessage());
    }
    this.addElement(this.fSubject);
    
    //subjectPublicKeyInfo
    obj = inSeq.getNextElement();
    this.fSubjectPublicKeyInfo = new X509SubjectPublicKeyInfo(obj.getTLV(),inAsn1Dec);
    this.addElement(this.fSubjectPublicKeyInfo);

    //後続要素が無い場合は終了
    try{
      // Ending after subjectPublicKeyInfo is accepted because all the remaining fields are
      // optional.
      obj = inSeq.getNextElement();
    }catch(NoSuchElementException ex){
      return;
    }
    
    //issuerUniqueID [1]
    if(obj.equalTag(1, (byte)-0x80)){
      //implicitとして解釈
      ASN1Implicit impl = new ASN1Implicit(obj, inAsn1Dec);
      // The identifier is decoded from the [1] implicit wrapper, then wrapped again with tag 1
      // before being added, so the stored element keeps the implicit tag.
      this.fIssuerUniqueID = new X509UniqueIdentifier(impl,inAsn1Dec);
      impl = new ASN1Implicit(fIssuerUniqueID, 1);
      this.addElement(impl);
      // Setting obj to null marks the element as consumed. When the tag did not match, obj stays
      // set and the same element is tested against [2] and then [3]. For example, input that goes
      // straight from subjectPublicKeyInfo to [3] passes both ID branches without reading another
      // element.
      obj = null; // issuerUniqueIDの処理が終わったしるし
    }
    
    //issuerUniqueIDを読み込んだ場合のみ次の要素を取得する
    if(obj == null){
      try{
        obj = inSeq.getNextElement();
      }catch(NoSuchElementException ex){
        return;
      }
    }
    
    //subjectUniqueID [2]
    if(obj.equalTag(2, (byte)-0x80)){
      //implicitとして解釈
      ASN1Implicit impl = new ASN1Implicit(obj, inAsn1Dec);
      this.fSubjectUniqueID = new X509UniqueIdentifier(impl,inAsn1Dec);
      impl = new ASN1Implicit(fSubjectUniqueID, 2);
      this.addElement(impl);
      // Same consumed marker as for issuerUniqueID, so an element that does not match [2] is still
      // tested against [3].
      obj = null; // subjectUniqueIDの処理が終わったしるし
    }

    //subjectUniqueIDを読み込んだ場合のみ次の要素を取得する
    if(obj == null){
      try{
        obj = inSeq.getNextElement();
      }catch(NoSuchElementException ex){
        return;
      }
    }
    
    //extensions [3]
    if(obj.equalTag(3, (byte)-0x80)){
      //[3]explicit
      ASN1Explicit exp = new ASN1Explicit(obj, inAsn1Dec);
      // Extensions are decoded from inside the [3] explicit wrapper and added again wrapped with
      // tag 3.
      this.fExtensions = new X509Extensions(exp,inAsn1Dec);
      exp = new ASN1Explicit(fExtensions, 3);
      this.addElement(exp);
    }else{
      // Reached when the element matches none of [1], [2] or [3], or when they come out of order.
      // With [2] before [1], for example, the [1] element is tested only against [3] and fails.
      throw new X509DecodingException(this, "Illegal Tag Number");
    }
    
    //残存データがある場合はエラーとする
    if(inSeq.hasMoreElements()){
      // Reached only when extensions, the last field, was present, because the earlier returns
      // happen only at the end of the input; any further element is rejected.
      throw new X509DecodingException(this,"Unnecessary data is attached");
    }
    
  }

  /**
   * DERで復号した場合に、VersionにDEFAULT値が設定されていないかチェックする。
   * @param inVersion Version
   * @param inDecoder 復号に使用したデコーダ
   * @return true: 正しい false: DEFAULT値が設定されている(DER不正)
   */
  private boolean checkVersion(X509Version inVersion, ASN1Decoder inDecoder){
    boolean bRet = true;
    
    // The rule applies only with a DER decoder; with any other decoder every version value passes.
    if(inDecoder instanceof ASN1DERDecoder){
      
      int nV = inVersion.getVersion();
      // The compared value is DEFAULT_VERSION + 1, which is 1. Under DER an explicit version of 1
      // makes this return false and decoding fails, while 0 or 2 pass.
      int nDefV = (DEFAULT_VERSION + 1); //デフォルト値に対し+1する
      if(nV == nDefV){
        //DEFAULT値が設定されていたらfalseを返す
        bRet = false;
      }
    }
    
    return bRet;
  }
  
}
