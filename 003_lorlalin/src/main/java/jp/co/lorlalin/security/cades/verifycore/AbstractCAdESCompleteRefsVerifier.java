/*
 * Base for verifiers that match reference hashes against candidate validation data of type E. A
 * caller installs the result list with setVerifyResult, builds a check table from the candidates
 * with generateCheckTable, then calls narrowDownByDigest for each reference hash. Each match is
 * appended to the result list and flagged TRUE in the table. Subclasses supply the encoding that
 * gets hashed and the name used in null-parameter error messages. isFailCertPathVerify and
 * setupFailure let subclasses read and record failure reasons on a SignerInfoVerifyResult;
 * getUnsignedAttribute reads the refs attribute and newRefsException wraps a processing failure.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;

/*package*/abstract class AbstractCAdESCompleteRefsVerifier <E> {

  /** 検証必須要素にnullがある場合のエラーメッセージ末尾. */
  private static final String TAIL_ERRMSG_01 = "の検証に必要な要素がnullです";
  
  /** 検証結果構築リスト. */
  private ArrayList<E> m_vValidateResult;
  
  public AbstractCAdESCompleteRefsVerifier() {
  }
  
  /**
   * 本クラスが保持する検証結果リストを返す.<br>
   * @return 検証結果リスト
   */
  public ArrayList<E> getValidateResult(){
    // Returns the stored list itself, so additions made through addValidationDataToResult are
    // visible to callers; it stays null until setVerifyResult has been called.
    return m_vValidateResult;
  }
  
  /**
   * 指定されたオブジェクトを検証結果リストに追加する.<br>
   * 
   * @param oData 追加オブジェクト
   */
  protected void addValidationDataToResult(E oData){
    // Requires setVerifyResult to have been called first; otherwise the list is null and this
    // throws NullPointerException.
    this.getValidateResult().add(oData);
  }
  
  /**
   * 指定されたパラメーターのnullチェックを行う.<br>
   *  <br>
   *   oParameterにnullを指定した場合、このメソッドはCAdESParameterExceptionをスローします<br>
   * <br>
   * @param oParam パラメータチェック対象
   * @throws CAdESParameterException 指定されたパラメータがnullだった場合
   */
  protected void checkParameter(Object oParam) throws CAdESParameterException{
    if (oParam == null){
      // The message is getTargetName() followed by the fixed tail, so each subclass gets its own
      // wording.
      String sMsg = new StringBuilder(getTargetName()).append(TAIL_ERRMSG_01).toString();
      CAdESParameterException e = new CAdESParameterException(sMsg);
      
      Logger log = CAdESLogManager.getLogger();
      // The exception is logged at SEVERE before it is thrown, so its stack trace reaches the log
      // even if a caller swallows it.
      log.log(Level.SEVERE, sMsg, e);
      throw e;
    }
  }
  
  /**
   * 指定されたオブジェクトをエンコードする.<br>
   * 
   * @param oData エンコード対象
   * @return エンコードされたオブジェクト
   * @throws GeneralSecurityException エンコード失敗時に投げられる
   */
  protected abstract byte[] encodeValidationData(E oData) throws GeneralSecurityException;
  
  /**
   * 指定されたリストを元に、重複処理チェック用ハッシュテーブルを生成する.<br>
   * 
   * @param vData リスト
   * @return 重複処理チェック用ハッシュテーブル
   */
  protected Hashtable<E, Boolean> generateCheckTable(List<E> vData){
    int nSize = vData.size();
    // Every candidate starts as FALSE (not yet matched), and narrowDownByDigest sets an entry to
    // TRUE on a match. Hashtable rejects null keys, so a null element in vData makes this throw
    // NullPointerException, and equal elements collapse into one entry.
    Hashtable<E, Boolean> table = new Hashtable<E, Boolean>(nSize);
    for (int i = 0; i < nSize; i++){
      table.put(vData.get(i), Boolean.FALSE);
    }
    return table;
  }
  
  /**
   * このクラスが処理している情報の名称を取得する.<br>
   * 
   * <br>
   * <p>サブクラスはこのメソッドをオーバーライドする必要があります、<br>
   * 戻り値はエラーメッセージ生成に使用されます<br>
   * @return 情報の名称
   */
  protected abstract String getTargetName();
  
  /**
   * 指定されたSignerInfoVerifyResultオブジェクトが、CertPath検証で失敗しているかを判定する.<br>
   * <br>
   * @param oResult CertPath検証結果
   * @return CertPath検証で失敗していたらtrue, でなかったらfalse
   */
  protected boolean isFailCertPathVerify(SignerInfoVerifyResult oResult){
    int[] nReasons = oResult.getFailureReason();
    // A null reason array means verification succeeded, so there is nothing to inspect.
    if(nReasons== null){
      // 検証成功
      return false;
    }
    // Returns on the first reason that counts as a CertPath failure. For example, reasons {REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS}
    // alone give false, while REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS followed by any other CertPath reason gives true.
    for(int i = 0; i < nReasons.length; i++){
      if(FailureReasons.isVerifyCertPathReason(nReasons[i])){
        // 理由コードREASON_CERTPATH_CRL_THISUPDATE_BEFORE_STSはCertPath検証失敗として扱わない
        if(nReasons[i] == FailureReasons.REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS){
          continue;
        }
        // PathBuild失敗の判定
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * 指定されたリストから、指定されたハッシュ値に基づいて要素を特定する.<br>
   * 
   * @param vData 絞り込み対象
   * @param bDataHash ハッシュ値(検証対象情報とのマッチング用)
   * @param oMD ハッシュ計算用MessageDigest
   * @param oDataCheckTable 重複処理チェック用ハッシュテーブル
   * @return 検証対象が取得できればtrue, でなかったらfalse
   * @throws GeneralSecurityException エンコード失敗時に投げられる
   */
  protected boolean narrowDownByDigest(Collection<? extends E> vData,
      byte[] bDataHash, MessageDigest oMD,
      Hashtable<E, Boolean> oDataCheckTable) throws GeneralSecurityException{
    // An empty collection can never match, so false is returned without computing any digest.
    if (vData.isEmpty()){
      return false;
    }
    
    int nSize = vData.size();
    Iterator<? extends E> oIt = vData.iterator();
    E oData = null;
    for (int i = 0; i < nSize; i++){
      // Resetting before each digest keeps input left over from an earlier or failed call out of
      // this hash.
      oMD.reset();
      
      oData = oIt.next();
      // Each candidate is encoded by the subclass and hashed with oMD, so oMD must use the same
      // algorithm that produced bDataHash.
      byte[] bDigest = oMD.digest(encodeValidationData(oData));

      // Only the first matching candidate is taken, and the table is not consulted first, so a
      // candidate already flagged TRUE can be matched and added again.
      if (AdESUtil.compare(bDigest, bDataHash)){
        addValidationDataToResult(oData);
        oDataCheckTable.put(oData, Boolean.TRUE);
        return true;
      }
    }
    return false;
  }
  
  /**
   * 指定されたエラー情報をSignerInfoVerifyResultに設定する.<br>
   * <br>
   * <p>CoreUtil.setupFailureに処理を委譲します。<br>
   * @param oResult エラー情報設定対象
   * @param nReason エラー原因
   * @param sMsg ログ用メッセージ(FINERレベルログを出すときに必要)
   * @throws CAdESParameterException 引数に不正がある場合投げられる
   */
  protected void setupFailure(SignerInfoVerifyResult oResult, int nReason, String sMsg) throws CAdESParameterException{
    // sMsg is used only for this log entry; the failure itself is recorded by
    // CoreUtil.setupFailure whether or not FINER logging is on.
    if(CoreUtil.IS_LOGGABLE_FINER){
      CAdESLogManager.getLogger().log(Level.FINER, sMsg);
    }

    CoreUtil.setupFailure(oResult, nReason);
  }
  
  /**
   * 本クラスが保持する検証結果リストに指定されたリストを設定する.<br>
   * @param vResult 本クラスが保持する検証結果リストにセットするリスト
   */
  protected void setVerifyResult(ArrayList<E> vResult){
    // Stores the caller's list itself; later matches are appended to it directly.
    m_vValidateResult = vResult;
  }

  /**
   * 署名者情報の非署名属性から指定OIDの最初の属性を取得する.<br>
   * @param oSignature 署名者情報
   * @param sOID 属性のOID
   * @return 属性(非署名属性または属性がない場合はnull)
   * @throws CAdESParameterException 属性の取得に失敗した場合
   */
  protected CAdESAttribute getUnsignedAttribute(CAdESSignerInfoInterface oSignature, String sOID)
      throws CAdESParameterException{
    CAdESUnsignedAttributes oUSA = oSignature.getUnsignedAttrs();
    return (oUSA == null) ? null : oUSA.getAttributeFirst(sOID);
  }

  /**
   * 一致検証処理の失敗を記録し、CAdESVerifyValidationDataRefsExceptionに包む.<br>
   * @param e 検出した例外
   * @return 原因を設定した例外
   */
  protected CAdESVerifyValidationDataRefsException newRefsException(Exception e){
    String sMsg = new StringBuilder(getTargetName()).append("の検証に失敗しました").toString();
    Logger log = CAdESLogManager.getLogger();
    log.log(Level.WARNING, sMsg, e);
    CAdESVerifyValidationDataRefsException ee = new CAdESVerifyValidationDataRefsException(sMsg);
    ee.initCause(e);
    log.log(Level.SEVERE, sMsg, ee);
    return ee;
  }
}
