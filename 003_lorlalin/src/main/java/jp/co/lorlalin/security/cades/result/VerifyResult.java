package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * 署名または属性情報の検証結果を表します。
 */
public interface VerifyResult extends AbstractResult, Serializable{

	/**
	 * ステータスを指定して、SignerInfoVerifyResultの配列を構築します。
	 * ステータスは、配列に追加するかを判断する基準となります。
	 * 
	 * @param nStatus ステータス
	 * @return 取得したSignerInfoVerifyResultの配列
	 * @exception CAdESParameterException
	 *                nStatus が範囲外の場合
	 */
	SignerInfoVerifyResult[] findResultArrayByStatus(int nStatus)
			throws CAdESParameterException;

	/**
	 * このオブジェクトに対応するSignerInfo署名値検証結果を取得します。
	 * 
	 * @return SignerInfo署名値検証結果
	 */

	SignerInfoVerifyResult getSignerInfoVerifyResult();

	/**
	 * ステータスを指定して、SignerInfoVerifyResultの取得数を返します。
	 * 
	 * @param nStatus
	 *            ステータス
	 * @return SignerInfoVerifyResultの取得数
	 * @exception CAdESParameterException
	 *                nStatus が範囲外の場合
	 */

	int countResultArrayByStatus(int nStatus)
			throws CAdESParameterException;
}
