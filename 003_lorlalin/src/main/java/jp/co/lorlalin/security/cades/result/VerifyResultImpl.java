/*
 * Holds at most one SignerInfo signature verification result on top of AbstractResultImpl and
 * answers status queries against it. findResultArrayByStatus accepts only statuses 0 to 3, gathers
 * matches through selectSignerInfoVerifyResult, and returns null instead of an empty array.
 * countResultArrayByStatus turns that into a count, which can therefore only be 0 or 1. For
 * example, with a stored result of status 2, status 2 gives a one-element array, status 1 gives
 * null and a count of 0, and status 5 throws.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * 署名または属性情報の検証結果を表します。
 */
public final class VerifyResultImpl extends AbstractResultImpl
	implements VerifyResult {

	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_001 =
		"パラメータにnullが設定されました。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_002 =
		"パラメータが範囲外です。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_004 =
		"パラメータにnullが設定されました。";
	
	 /**
	  * ログメッセージ
	  */
	private static final String LOG_MSG_SEVERE_001 =
		"データの設定に失敗しました。";
	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 20080123120930000L;
	/**
	 * SignerInfo署名値検証結果
	 */
	private SignerInfoVerifyResult m_oSignerInfoVerifyResult = null;

	/**
	 * ステータスを指定して、SignerInfoVerifyResultの取得数を返します。
	 * 
	 * @param nStatus
	 *            ステータス
	 * @return SignerInfoVerifyResultの取得数
	 * @exception CAdESParameterException
	 *                nStatus が範囲外の場合
	 */

	public int countResultArrayByStatus(int nStatus)
		throws CAdESParameterException {
		int	nResultCount = 0;
		SignerInfoVerifyResult[] oStatusResult =
								findResultArrayByStatus(nStatus);
		// A null array from the search means no match, so the count stays 0; an invalid status has
		// already thrown inside findResultArrayByStatus before this point.
		if(!CAdESUtil.isNull(oStatusResult)) {
			nResultCount = oStatusResult.length;
		}
		return nResultCount;
	}

	/**
	 * ステータスを指定して、SignerInfoVerifyResultの配列を構築します。
	 * ステータスは、配列に追加するかを判断する基準となります。
	 * 
	 * @param nStatus ステータス
	 * @return 取得したSignerInfoVerifyResultの配列
	 * @exception CAdESParameterException
	 *                nStatus が範囲外の場合
	 */	
	public SignerInfoVerifyResult[] findResultArrayByStatus(int nStatus)
		throws CAdESParameterException {
		ArrayList<SignerInfoVerifyResult> aResult = null;
		SignerInfoVerifyResult[] oStatusResult =
			(SignerInfoVerifyResult[])null;
		// 有効なステータスは STATUS_SUCCESS から STATUS_FAILURE まで
		if(nStatus != SignerInfoVerifyResult.STATUS_SUCCESS
				&& nStatus != SignerInfoVerifyResult.STATUS_SUCCESS_WITH_MODS
				&& nStatus != SignerInfoVerifyResult.STATUS_WARNING
				&& nStatus != SignerInfoVerifyResult.STATUS_FAILURE) {
				// Out-of-range statuses are logged at SEVERE and thrown before any list is built,
				// so no partial result is returned.
				CAdESParameterException xpe =
					new CAdESParameterException(ERR_MSG_002);
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
				throw xpe;
			}
		aResult =
			new ArrayList<SignerInfoVerifyResult>();
		selectSignerInfoVerifyResult(nStatus, aResult);
		// No match yields null rather than an empty array, so every caller must test for null as
		// countResultArrayByStatus does.
		if(aResult.size() == 0) {
			return null;
		}

		// The array is sized exactly to the list, so toArray fills and returns this same array.
		oStatusResult =
			new SignerInfoVerifyResult[aResult.size()];
		return aResult.toArray(oStatusResult);
	}

	
	/**
	 * このオブジェクトに対応するSignerInfo署名値検証結果を取得します。
	 * 
	 * @return SignerInfo署名値検証結果
	 */	
	public SignerInfoVerifyResult getSignerInfoVerifyResult() {
		return m_oSignerInfoVerifyResult;
	}
	
	/**
	 * SignerInfo署名値検証結果を設定します。
	 * 
	 * @param oResult
	 *            SignerInfo署名値検証結果
	 * @exception CAdESParameterException
	 *                oResult が null の場合
	 */
	public void setSignerInfoVerifyResult(SignerInfoVerifyResult oResult)
		throws CAdESParameterException {

		if (CAdESUtil.isNull(oResult)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_004);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}

		m_oSignerInfoVerifyResult = oResult;
	}

	/**
	 * この <code>VerifyResultImpl</code> を人に読める形式へ変換した
	 * <code>String</code> を返します。
	 * 
	 * @return 人に読める形式に変換された、このオブジェクトの情報
	 */
	@Override
	public String toString() {
		final StringBuilder oBuffer = new StringBuilder();
		
		oBuffer.append("[VerifyResultImpl:");
		oBuffer.append(super.toString());
		oBuffer.append(" SignerInfoVerifyResult: ");
		oBuffer.append(m_oSignerInfoVerifyResult);
		oBuffer.append("]");

		return oBuffer.toString();
	}
	
	/**
	 * ステータスを指定して、SignerInfoVerifyResultの配列を構築します。
	 * ステータスは、配列に追加するかを判断する基準となります。
	 * 
	 * @param nStatus
	 *            ステータス
	 * @param aResult
	 *            取得結果を保持する配列
	 */
	private void selectSignerInfoVerifyResult(
			int nStatus,
			ArrayList<SignerInfoVerifyResult> aResult) {
		// With no result set yet, nothing is added and every valid status produces null.
		if (CAdESUtil.isNull(m_oSignerInfoVerifyResult)) {
			return;
		}
		
		// Matches on exact equality with the stored result's status, so at most one element is
		// ever added.
		if(m_oSignerInfoVerifyResult.getStatus() == nStatus) {
			aResult.add(m_oSignerInfoVerifyResult);
		}
	}


}
