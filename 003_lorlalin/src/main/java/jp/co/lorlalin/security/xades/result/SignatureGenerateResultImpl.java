/*
 * Mutable result of one signature generation step. It holds the target signature's ID, the status,
 * the failure reason and the related SignatureVerifyResult, starting at STATUS_UNEXECUTION,
 * REASON_NOERROR and null until set. Getters return the fields directly. When a setter rejects its
 * input, it logs the exception at SEVERE through XAdESLogManager's logger and then throws it,
 * leaving the field unchanged. Only negative, null or empty values are rejected, so status and
 * reason are never checked against the declared constants.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * [Sign/Verify]XAdES署名検証アプリコンポーネント.
 * SignatureGenerateResultインターフェイスの実装.  
 */
public class SignatureGenerateResultImpl implements SignatureGenerateResult {
	
	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = -3131585867918181669L;
	
	/**
	 * 数値比較用(値が0)
	 */
	private static final int COMPARE_GENERATE_RESULT_ZERO = 0;
	
	/**
	 * 数値比較用(値が0)
	 */
	private static final int COMPARE_FAILURE_REASON_ZERO = 0;
	
	/**
	 * エラーメッセージ001.
	 */
	private static final String ERR_MSG_001 = "パラメータに負数が設定されました。";
	
	/**
	 * エラーメッセージ002.
	 */
	private static final String ERR_MSG_002 = "パラメータにnull又は空値が設定されました。";
	
	/**
	 * エラーメッセージ003.
	 */
	private static final String ERR_MSG_003 = "パラメータにnullが設定されました。";
	
	/**
	 * エラーメッセージ004.
	 */
	private static final String ERR_MSG_004 = "パラメータに負数が設定されました。";
	
	/**
	 * ログレベル(Severe)時のログ01.
	 */
	private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";
	
	/**
	 * 処理結果の失敗の理由
	 */
	private int m_nFailureReason = REASON_NOERROR;
	
	/**
	 * 対象署名処理の生成ステータス
	 */
	private int m_nStatus = STATUS_UNEXECUTION;
	
	/**
	 * 対象署名の署名検証結果
	 */
	private SignatureVerifyResult m_oSignatureVerifyResult = null;
	
	/**
	 * 対象署名のID
	 */
	private String m_sId = null;
	
	@Override
	public final int getFailureReason() {
		// Stays REASON_NOERROR until setFailureReason succeeds.
		return m_nFailureReason;
	}
	
	@Override
	public final String getId() {
		// Null until setId is called with a non-empty value.
		return m_sId;
	}
	
	@Override
	public final SignatureVerifyResult getSignatureVerifyResult() {
		// Null until setSignatureVerifyResult succeeds; once set it can never return to null,
		// because the setter rejects null.
		return m_oSignatureVerifyResult;
	}
	
	@Override
	public final int getStatus() {
		// Returns STATUS_UNEXECUTION (4) until setStatus succeeds.
		return m_nStatus;
	}
	
	/**
	 * 処理結果の失敗の理由を設定する（REASON）
	 * @param nReason 処理結果の失敗の理由
	 * @throws XAdESParameterException XAdESParameterException
	 */
	public final void setFailureReason(int nReason)throws XAdESParameterException{
		
		// パラメータチェック
		if (nReason < COMPARE_FAILURE_REASON_ZERO) {
			// Only negative values are refused; for example, 99 is stored even though no REASON_
			// constant has that value.
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_004);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		
		// 失敗の理由設定
		m_nFailureReason = nReason;
	}
	
	/**
	 * 対象署名のIDを設定する
	 * @param sId ID
	 * @throws XAdESParameterException XAdESParameterException
	 */
	public final void setId(String sId)throws XAdESParameterException{
		
		// パラメータチェック
		if (sId == null || sId.length() == 0){
			// An empty string is refused just like null, so any stored ID has at least one
			// character.
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_002);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		
		// ID設定
		m_sId = sId;
	}
	
	/**
	 * 対象署名の署名検証結果を設定する
	 * @param oResult 対象署名の署名検証結果.
	 * @throws XAdESParameterException XAdESParameterException
	 */
	public final void setSignatureVerifyResult(SignatureVerifyResult oResult)throws XAdESParameterException{
		
		// パラメータチェック
		if (oResult == null){
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_003);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		
		// 署名検証結果設定
		m_oSignatureVerifyResult = oResult;
	}
	
	/**
	 * 対象署名処理のステータスを設定する（STATUS）
	 * @param nStatus 対象署名処理のステータス
	 * @throws XAdESParameterException XAdESParameterException
	 */
	public final void setStatus(int nStatus)throws XAdESParameterException{
		
		// パラメータチェック
		if (nStatus < COMPARE_GENERATE_RESULT_ZERO) {
			// Value 2, which has no STATUS_ constant, still passes this check; only negative
			// values fail.
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		
		// ステータス設定
		m_nStatus = nStatus;
	}
	
	/**
	 * フィールドの値を連結して文字列にする
	 * @return フィールドの値を連結した文字列
	 */
	@Override
	public String toString(){
		// Null fields print as "null", and the verify result is rendered through its own toString.
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[SignatureGenerateResultImpl:");
		oBuffer.append(" Id: ");
		oBuffer.append(m_sId);
		oBuffer.append(" Status: ");
		oBuffer.append(m_nStatus);
		oBuffer.append(" FailureReason: ");
		oBuffer.append(m_nFailureReason);
		oBuffer.append(" SignatureVerifyResult: ");
		oBuffer.append(m_oSignatureVerifyResult);
		oBuffer.append("]");
		
		return oBuffer.toString();
	}
}
