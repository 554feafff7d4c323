/*
 * XAdES form of a PAdES verify result. Storage and the main dump come from
 * AbstractPAdESCXVerifyResultImpl. This class overrides its validity checks with the XAdES status,
 * failure-reason and form values, and fixes the low-level result type to the XAdES VerifyResults.
 */
package jp.co.lorlalin.security.pades.result;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.xades.result.VerifyResults;

/**
 * 動作: 電子署名に対する検証を行った結果をすべて保持する（XAdES拡張用）.
 *
 * 機能: 電子署名に対する検証を行った結果をすべて保持する.
 * 
 */
public final class PAdESXAdESVerifyResultImpl
  extends AbstractPAdESCXVerifyResultImpl<VerifyResults>
  implements PAdESXAdESVerifyResult {

	/**
	 * SerialUID.
	 * 
	 */
	private static final long serialVersionUID = 6473541990192845286L;

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public VerifyResults getXAdESVerifyResults() {
		// Returns the object stored through setXAdESVerifyResults, using the base class field.
		return getLowLibVerifyResults();
	}

	/**
	 * XAdES拡張の内部検証結果を設定する.
	 *
	 * @param oVRs XAdES検証結果
	 * @throws PAdESParameterException nullが渡された場合
	 */
	public void setXAdESVerifyResults(VerifyResults oVRs) throws PAdESParameterException {
		// Storage and the null check are left to the base class setter.
		super.setLowLibVerifyResults(oVRs);
	}

	/**
	 * PAdES ライブラリの内部判定:ステータスが対応範囲未満または超過していないかどうかを確認する.
	 *
	 * @param nStatus ステータス
	 * @return true： はい false：いいえ
	 */
	@Override
	boolean isSupportedStatus(int nStatus) {
		// Accepts exactly the three statuses that PAdESResultUtil.checkStatus maps (0, 2 and 3); 1
		// returns false.
		switch (nStatus) {
		// 成功, 警告, 失敗
		case STATUS_SUCCESS:
		case STATUS_WARNING:
		case STATUS_FAILURE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * PAdES ライブラリの内部判定:失敗理由が対応範囲未満または超過していないかどうかを確認する.
	 *
	 * @param nReason 確認する失敗理由
	 * @return true： 範囲内、false：範囲超過
	 * @see PAdESXAdESVerifyResult#REASON_DTS_VERIFY_FAILURE
	 * @see PAdESXAdESVerifyResult#REASON_DTS_VERIFY_WARNING
	 * @see PAdESXAdESVerifyResult#REASON_XADES_VERIFY_FAILURE
	 * @see PAdESXAdESVerifyResult#REASON_XADES_VERIFY_WARNING
	 * @see PAdESXAdESVerifyResult#REASON_XMLXFA_INVALID
	 */
	@Override
	boolean isSupportedFailureReason(int nReason) {
		// Zero is not listed, so isSupportedFailureReason(0) returns false; only the five REASON
		// codes pass.
		switch (nReason) {
		case REASON_DTS_VERIFY_FAILURE:
		case REASON_DTS_VERIFY_WARNING:
		case REASON_XADES_VERIFY_FAILURE:
		case REASON_XADES_VERIFY_WARNING:
		case REASON_XMLXFA_INVALID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * PAdES ライブラリの内部判定:形式が対応範囲未満または超過していないかどうかを確認する.
	 *
	 * @param nForm 確認する形式
	 * @return true： 範囲内、false：範囲超過
	 * @see PAdESXAdESVerifyResult#FORM_BES
	 * @see PAdESXAdESVerifyResult#FORM_EPES
	 * @see PAdESXAdESVerifyResult#FORM_T
	 * @see PAdESXAdESVerifyResult#FORM_LTV
	 * @see PAdESXAdESVerifyResult#FORM_A
	 */
	@Override
	boolean isSupportedPAdESForm(int nForm) {
		// Forms 0 to 4 pass. FORM_LTV is the value that PAdESVerifyResultImpl.isLTV looks for.
		switch (nForm) {
		case PAdESXAdESVerifyResult.FORM_BES:
		case PAdESXAdESVerifyResult.FORM_EPES:
		case PAdESXAdESVerifyResult.FORM_T:
		case PAdESXAdESVerifyResult.FORM_LTV:
		case PAdESXAdESVerifyResult.FORM_A:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * PAdESライブラリ内で保持しているVerifyResult名を取得する.
	 *
	 * @return VerifyResultの名前
	 */
	@Override
	String getLowLibVerifyResultClassName() {
		// Resolves to the imported xades.result.VerifyResults, so this returns "VerifyResults".
		return VerifyResults.class.getSimpleName();
	}
	
	/**
	 * ダンプ文字列を生成するための追加処理.
	 *
	 * @param oBuf ダンプ文字列生成用バッファ
	 */
	@Override
	void toStringSub(StringBuilder oBuf) {
		// ここに実装依存の追加処理を記述
	}
}
