/*
 * Base for time-stamp token verifiers. The constructor first validates its inputs, then stores the
 * signer info, configuration, default validation date, signer result and validation data. Next it
 * runs the subclass hooks init and setupCertStore, and finally builds the trust anchor set from
 * the external TA certificates. Subclasses then call verifyCore for each token, which hands the
 * stored trust anchors, CertStore and configuration to CAdESTimeStampTokenVerifier and tags the
 * result with a key generated from the token bytes. Helpers decode a token's message-imprint
 * algorithm, require at least one token, build Collection CertStores and copy generation and
 * attribute OID into a result.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampTokenVerifier;
import jp.co.lorlalin.security.cades.util.TSTokenUniqueKey;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;

/*package*/abstract class AbstractTimeStampVerifier{
  
  /** HashAlgorithmが未サポートのTimeStampTokenである場合のエラーメッセージ. */
  protected static final String ERRMSG_A1 = "HashAlgorithmが未サポートのTimeStampTokenです";
  
  /** デコード時エラーが発生した場合のエラーメッセージ. */
  protected static final String ERRMSG_A2 = "TimeStampTokenのデコードに失敗しました";
  
  /** CertStoreの生成が失敗した場合のエラーメッセージ. */
  private static final String ERRMSG_01 = "CertStore生成に失敗しました";
  
  /** TimeStamp検証用TrustAnchor証明書が在りません. */
  private static final String ERRMSG_02 = "TimeStamp検証用TrustAnchor証明書が在りません";
  
  /** TimeStamp検証必須要素にnullがある. */
  private static final String ERRMSG_03 = "TimeStamp検証に必要な要素がnullです";
  
  /** TimeStampToken存在なし. */
  private static final String ERRMSG_04 = "検証対象TimeStampTokenは存在しません";
  
  /** TimeStamp検証用CertStore 生成済みのものを保持しておく. */
  private CertStore m_oCertStore = null;
  
  /** CAdES設定 コンストラクタ実行時に保持しておく. */
  private CAdESConfiguration m_oConfig = null;
  
  /** TS検証時に使用する検証日時のデフォルト値. */
  private Calendar m_oDefaultValidationDate = null;
  
  /** TSToken検証対象署名者情報 コンストラクタ実行時に保持しておく. */
  private CAdESSignerInfoInterface m_oSignerInfo = null;
  
  /** SignerInfo検証結果 コンストラクタ実行時に保持しておく. */
  private SignerInfoVerifyResult m_oSignerInfoVerifyResult = null;
  
  /** TimeStamp検証用TrustAnchor証明書. */
  private Set<TrustAnchor> m_oTrustAnchors = null;
  
  /** 検証用データ群.  コンストラクタ実行時に保持しておく. */
  private ValidationData m_oValidationData = null;
  
  /**
   * 指定された情報を保持し、CertStoreとTrustAnchor証明書を準備する.<br>
   * 
   * @param oSignerInfo 署名者情報
   * @param oConfig CAdES設定
   * @param oValiData 検証用データ群
   * @param oDefaultValidationDate TimeStamp検証時に使用する検証日時デフォルト値
   * @param oResult SignerInfo検証結果
   * @throws CAdESValidateException 初期化処理で発生した場合に投げられる
   * @throws CAdESVerifyTimeStampException CertStore生成に失敗した場合に投げられる
   * @throws CAdESParameterException 必要な要素がnullの場合に投げられる
   */
  protected AbstractTimeStampVerifier(CAdESSignerInfoInterface oSignerInfo, CAdESConfiguration oConfig,
      ValidationData oValiData, Calendar oDefaultValidationDate, SignerInfoVerifyResult oResult)
    throws CAdESValidateException, CAdESVerifyTimeStampException, CAdESParameterException{
    
    // oConfig is tested for null before checkValidationData runs, and || stops at the first true
    // term, so checkValidationData never receives a null oConfig. Any missing element throws
    // CAdESParameterException before any field is set.
    if(oSignerInfo == null || oConfig == null || oDefaultValidationDate == null || oResult == null
        || !checkValidationData(oValiData, oConfig)){
      CAdESParameterException e = new  CAdESParameterException(ERRMSG_03);
      Logger log = CAdESLogManager.getLogger();
      
      log.log(Level.SEVERE, ERRMSG_03, e);
      
      throw e;
    }
    
    // Fields are set before the hooks below so that init and setupCertStore can read them through
    // the getters. These hooks run inside this constructor, before the subclass's own field
    // initializers and constructor body have run.
    setSignerInfo(oSignerInfo);
    setConfig(oConfig);
    setDefaultValidationDate(oDefaultValidationDate);
    setSignerInfoVerifyResult(oResult);
    setValidationData(oValiData);
    // Order matters: init runs first, then setupCertStore, then setupTrustAnchors, and a failure
    // in any of them aborts construction with that exception.
    init(oSignerInfo);
    setupCertStore(oValiData);
    setupTrustAnchors(oValiData);
  }
  
  /**
   * TSTokenVerifyResultに情報を設定する.<br>
   * 
   * @param nTargetGeneration 署名世代
   * @param sTimeStampAttributeOID タイムスタンプトークン種別
   * @param oResult 情報設定対象TSTokenVerifyResult
   * @throws CAdESParameterException 不正パラメータが指定された場合に投げられる
   */
  protected void addInfoToTimeStampTokenVerifyResult(
      int nTargetGeneration, String sTimeStampAttributeOID,
      TimeStampTokenVerifyResultImpl oResult
      ) throws CAdESParameterException{
    
    // Only these two values are copied; the verification outcome already in oResult is left as it
    // is.
    oResult.setGeneration(nTargetGeneration);
    oResult.setTimeStampAttributeOID(sTimeStampAttributeOID);
  }
  
  /**
   * TimeStampToken要素数を検証する.<br>
   * @param nEncapATSSize 対象要素集合の個数
   * @throws CAdESVerifyTimeStampException TimeStampTokenが存在しない場合に投げられる
   */
  protected void checkTimeStampTokenSize(int nEncapATSSize)
    throws CAdESVerifyTimeStampException{
    
    // A count of zero or a negative count is rejected; one or more tokens pass.
    if (nEncapATSSize < 1){
      CAdESVerifyTimeStampException e = new  CAdESVerifyTimeStampException(ERRMSG_03);
      Logger log = CAdESLogManager.getLogger();
      
      log.log(Level.SEVERE, ERRMSG_04, e);
      
      throw e;
    }
  }
  
  /**
   * 指定されたリストから、Collection型のCertStoreを生成する.<br>
   * 
   * @param vValidationData CertStoreに格納するデータのリスト
   * @return 指定されたリストにアクセスするためのCertStore
   * @throws CAdESVerifyTimeStampException 生成失敗時に投げられる
   */
  protected CertStore genearteCertStore(ArrayList vValidationData)
    throws CAdESVerifyTimeStampException{
    
    try{
      // Only GeneralSecurityException is converted here; a NullPointerException from a null list
      // propagates unchanged.
      return CertStore.getInstance("Collection", new CollectionCertStoreParameters(vValidationData));
    }
    catch (GeneralSecurityException e){
      // The original cause is logged at WARNING, then wrapped with initCause, and the wrapper is
      // logged again at SEVERE before being thrown.
      CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, e);
      CAdESVerifyTimeStampException ee = new CAdESVerifyTimeStampException(ERRMSG_01);
      ee.initCause(e);
      
      CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, ee);
      
      throw ee;
    }
  }
  
  /**
   * 本クラスが保持するCertStroreを取得.<br>
   * @return 保持しておいたCertStore
   */
  protected CertStore getCertStore(){
    // Null until a subclass's setupCertStore calls setCertStore.
    return this.m_oCertStore;
  }
  
  /**
   * 本クラスが保持するCAdES設定を取得.<br>
   * 
   * @return コンストラクタ実行時に保持しておいたCAdES設定
   */
  protected CAdESConfiguration getConfig(){
    return this.m_oConfig;
  }
  
  /**
   * 本クラスが保持するTimeStamp検証時に使用する検証日時デフォルト値を取得.<br>
   * @return TimeStamp検証時に使用する検証日時デフォルト値
   */
  protected Calendar getDefaultValidationDate() {
    return this.m_oDefaultValidationDate;
  }
  
  /**
   * 本クラスが保持するSignerInfoを取得.<br>
   * 
   * @return コンストラクタ実行時に保持しておいたSignerInfo
   */
  protected CAdESSignerInfoInterface getSignerInfo() {
    return this.m_oSignerInfo;
  }

  /**
   * 本クラスが保持するSignerInfo検証結果を取得.<br>
   * 
   * @return コンストラクタ実行時に保持しておいたSignerInfo検証結果
   */
  protected SignerInfoVerifyResult getSignerInfoVerifyResult(){
    return m_oSignerInfoVerifyResult;
  }
  
  /**
   * 本クラスが保持するTrustAnchor証明書集合を取得.<br>
   * 
   * @return コンストラクタ実行時に保持しておいたTrustAnchor証明書集合
   */
  protected Set<TrustAnchor> getTrustAnchors(){
    // Filled by setupTrustAnchors at the end of the constructor, so it is still null while init
    // and setupCertStore run.
    return this.m_oTrustAnchors;
  }
  
  /**
   * 指定されたTimeStamp TokenのHashedMessageに使用されたHash Algorithmを取得する.<br>
   * 
   * @param bTSToken TimeStamp Token(エンコード済)
   * @return TimeStamp TokenのHashedMessageに使用されたHash Algorithm
   * @throws CAdESVerifyTimeStampException デコードに失敗した場合に投げられる
   */
  protected int getTSPMessageImprintHashAlgorithm(byte[] bTSToken)
    throws CAdESVerifyTimeStampException{
    
    // -1 is only a placeholder: on success it is replaced by the decoded algorithm ID, and on
    // failure an exception is thrown instead.
    int nHashAlg = -1;
    try{
      // The whole token is decoded just to read the algorithm ID of its message imprint.
      TimeStampToken oToken = new TimeStampToken();
      oToken.decode(bTSToken);
      nHashAlg = oToken.getTSTInfo().getMessageImprint().getAlgorithmID();
    }
    catch (TSException e){
      // A TSException is logged at WARNING and wrapped as the cause of a
      // CAdESVerifyTimeStampException, which is logged at SEVERE and thrown.
      Logger log = CAdESLogManager.getLogger();
      log.log(Level.WARNING, ERRMSG_A2, e);
      
      CAdESVerifyTimeStampException ee = new CAdESVerifyTimeStampException(ERRMSG_A2);
      ee.initCause(e);
      
      log.log(Level.SEVERE, ERRMSG_A2, ee);
      
      throw ee;
    }
    
    return nHashAlg;
  }
  
  /**
   * 本クラスが保持する検証用データ群を取得.<br>
   * 
   * @return コンストラクタ実行時に保持しておいた検証用データ群
   */
  protected ValidationData getValidationData(){
    return m_oValidationData;
  }
  
  /**
   * サブクラス固有の初期化処理を実行する.<br>
   * 
   * @param oSignerInfo 署名者情報(検証済み) 署名者情報のうちTimeStampToken保持属性のあるオブジェクト
   * @throws CAdESValidateException 初期化処理中に発生する場合あり
   * @throws CAdESParameterException 不正パラメータ
   */
  protected abstract void init(CAdESSignerInfoInterface oSignerInfo)
  throws CAdESValidateException, CAdESParameterException;
  
  /**
   * 本クラスに、TimeStamp検証用CertStoreをセットする.<br>
   * 
   * @param oCertStore TimeStamp検証用CertStore
   */
  protected void setCertStore(CertStore oCertStore) {
    m_oCertStore = oCertStore;
  }
  
  /**
   * 本クラスに、CAdES設定をセットする.<br>
   * 
   * @param oConfig CAdES設定
   */
  protected void setConfig(CAdESConfiguration oConfig) {
    m_oConfig = oConfig;
  }
  
  /**
   * 本クラスに、TimeStamp検証時に使用する検証日時デフォルト値をセットする.<br>
   * @param oDate TimeStamp検証時に使用する検証日時デフォルト値
   */
  protected void setDefaultValidationDate(Calendar oDate) {
    m_oDefaultValidationDate = oDate;
  }
  
  /**
   * 本クラスに、SignerInfoをセットする.<br>
   * 
   * @param oSignature SignerInfo
   */
  protected void setSignerInfo(CAdESSignerInfoInterface oSignature) {
    m_oSignerInfo = oSignature;
  }
  
  /**
   * 本クラスに、SignerInfo検証結果をセットする.<br>
   * 
   * @param oResult SignerInfo検証結果
   */
  protected void setSignerInfoVerifyResult(SignerInfoVerifyResult oResult) {
    m_oSignerInfoVerifyResult = oResult;
  }
  
  /**
   * 本クラスに、TimeStamp検証用TrustAnchor証明書をセットする.<br>
   * 
   * @param oTrustAnchors TimeStamp検証用TrustAnchor証明書
   */
  protected void setTrustAnchors(Set<TrustAnchor> oTrustAnchors) {
    m_oTrustAnchors = oTrustAnchors;
  }
  
  /**
   * サブクラスそれぞれ固有のCertStore生成処理を実装する.<br>
   * 
   * @param oValiData 検証用データ群
   * @throws CAdESVerifyTimeStampException 生成に失敗した場合に投げられる.
   */
  protected abstract void setupCertStore(ValidationData oValiData)
    throws CAdESVerifyTimeStampException;
  
  /**
   * 本クラスに、検証用データ群をセットする.<br>
   * 
   * @param oValidationData 検証用データ群
   */
  protected void setValidationData(ValidationData oValidationData) {
    m_oValidationData = oValidationData;
  }
  
  /**
   * 指定されたTimeStampTokenに対して、検証と結果格納を行う.<br>
   *   
   * @param bTimeStampToken 検証を行うTimeStampTokenのbyte列
   * @param bHashedMessage HashedMessage
   * @param oValidationDate 検証日時(nullの場合はデフォルト値を使用)
   * @param fMustBeCRLUpdated CRL更新を必須とするか
   * @return TimeStampTokenの検証結果
   * @throws CAdESParameterException null検証に失敗した場合に投げられる
   * @throws CAdESTimeStampException TimeStampTokenの検証処理で発生した場合に投げられる
   */
  protected TimeStampTokenVerifyResult verifyCore(
      byte[] bTimeStampToken,
      byte[] bHashedMessage,
      Calendar oValidationDate,
      boolean fMustBeCRLUpdated)
    throws CAdESParameterException, CAdESTimeStampException{

    // Trust anchors and CertStore come from the constructor, so every token checked by this
    // instance shares them.
    Set<TrustAnchor> oTrustAnchors = this.getTrustAnchors();
    CertStore oCertStore = this.getCertStore();
    Calendar oDate = oValidationDate;
    // A null date falls back to the default stored by the constructor, so callers pass null to use
    // that date.
    if(oDate == null){
      oDate = this.getDefaultValidationDate();
    }
    
    // The result is cast to the implementation class so the unique key can be set on it; a result
    // of any other type makes this throw ClassCastException.
    TimeStampTokenVerifyResultImpl oResult = (TimeStampTokenVerifyResultImpl)CAdESTimeStampTokenVerifier.verify(
        bTimeStampToken, bHashedMessage, oTrustAnchors, oDate, fMustBeCRLUpdated,
        getConfig(), oCertStore);
    
    // The key is generated from the same encoded bytes that were just verified, and it is stored
    // on the result before returning.
    String sUniqueKey  = TSTokenUniqueKey.generate(bTimeStampToken);
    oResult.setUniqueKey(sUniqueKey);
    
    return oResult;
  }
  
  /**
   * TimeStamp検証に必要なデータが揃っているかをチェックする.<br>
   * 
   * @param oValiData 検証用データ群
   * @param oConfig CAdES設定
   * @return 必要な項目が揃っているならtrue, でなければfalse
   */
  private boolean checkValidationData(ValidationData oValiData, CAdESConfiguration oConfig){

    // This check runs in the constructor, and any missing piece makes the constructor throw, so
    // once fields are set all of these are known to be present.
    if(oValiData == null){
      // 全データ保持なし
      return false;
    }
    
    InternalValidationData oInValiData = oValiData.getDataOfInternal();
    // Both the signed-data part and the extended validation part of the internal data must be
    // present.
    if(oInValiData == null || oInValiData.getDataOfSignedData() == null
        || oInValiData.getDataOfExtendedValidationData() == null){
      return false;
    }
    
    ExternalValidationData oExValiData = oValiData.getDataOfExternal();
    // TA and TS data are always required, while the CRL manager for TS is required only when the
    // configuration enables CRL verification.
    if(oExValiData == null || oExValiData.getDataOfTA() == null
        || oExValiData.getDataOfTS() == null ||
        (oConfig.isCRLVerify() && oExValiData.getCRLManagerOfTS() == null)){
      return false;
    }
    
    return true;
  }
  
  /**
   * 本クラスに、TimeStamp検証用TrustAnchor証明書をセットする.<br>
   * 
   * @param oValiData 検証用データ群
   * @throws CAdESParameterException 証明書が存在しない場合に投げられる
   */
  private void setupTrustAnchors(ValidationData oValiData)
    throws CAdESParameterException{
    
    // getDataOfExternal is non-null here because checkValidationData has already passed in the
    // constructor.
    CertsCrls oTAs = oValiData.getDataOfExternal().getDataOfTA();
    
    // An empty TA certificate list is rejected here, since checkValidationData only checked that
    // the TA data exists.
    if(oTAs == null || oTAs.isCertsEmpty()){
      CAdESParameterException e = new  CAdESParameterException(ERRMSG_02);
      Logger log = CAdESLogManager.getLogger();
      
      log.log(Level.SEVERE, ERRMSG_02, e);
      
      throw e;
    }

    int nSize = oTAs.countCert();
    Set<TrustAnchor> oTrustAnchors = new HashSet<TrustAnchor>(nSize);
    for (int i = 0; i < nSize; i++){
      // Each certificate becomes a TrustAnchor with no name constraints; a certificate that is not
      // an X509Certificate makes the cast throw ClassCastException.
      oTrustAnchors.add(new TrustAnchor((X509Certificate)oTAs.getCert(i), null));
    }
    // Because this runs after init and setupCertStore, it replaces any set a subclass stored
    // earlier through setTrustAnchors.
    setTrustAnchors(oTrustAnchors);
  }
}
