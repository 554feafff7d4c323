/*
 * Static helpers that move a generation or signing result into a failed or not-executed state
 * without overwriting an earlier failure. Status codes used here are STATUS_SUCCESS for success, STATUS_FAILURE for failure
 * and STATUS_UNEXECUTION for not executed.
 */
package jp.co.lorlalin.security.pades.generatecore;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResult;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESSignResult;
import jp.co.lorlalin.security.pades.result.PAdESSignResultImpl;

/**
 * PAdES生成処理で使用する静的ヘルパーメソッドを提供する。 このクラスはインスタンス化不能である。
 */
final class PAdESGenerateCoreUtil {

	/**
	 * 失敗(STATUS_FAILURE)を設定する。 ステータスが「失敗」の場合は設定しない。
	 * 
	 * @param oResult
	 *            PAdES生成結果
	 * @param nReason
	 *            失敗理由
	 * @throws PAdESParameterException
	 */
	static void setupFailure(final PAdESGenerateResultImpl oResult, final int nReason) throws PAdESParameterException {

		// An existing failure keeps its first reason, so later calls with a different reason
		// change nothing; any other status, including STATUS_UNEXECUTION, is replaced by STATUS_FAILURE.
		if (oResult.getStatus() != PAdESGenerateResult.STATUS_FAILURE) {
			oResult.setStatus(PAdESGenerateResult.STATUS_FAILURE);
			oResult.setFailureReason(nReason);
		}

	}

	/**
	 * 失敗(STATUS_FAILURE)を設定する。 ステータスが「失敗」の場合は設定しない。
	 * 
	 * @param oResult
	 *            PAdES署名結果
	 * @param nReason
	 *            失敗理由
	 * @throws PAdESParameterException
	 */
	static void setupFailure(final PAdESSignResultImpl oResult, final int nReason) throws PAdESParameterException {

		// Same rule as the generation-result overload, applied to a signing result.
		if (oResult.getStatus() != PAdESSignResult.STATUS_FAILURE) {
			oResult.setStatus(PAdESSignResult.STATUS_FAILURE);
			oResult.setFailureReason(nReason);
		}

	}

	/**
	 * 未実施(STATUS_UNEXECUTION)と理由REASON_WARNING_LTV_NOT_FIXED_DATEを設定する。 ステータスが「成功」(STATUS_SUCCESS)の場合に限り設定する。
	 * 
	 * @param oResult
	 *            PAdES生成結果
	 * @throws PAdESParameterException
	 */
	static void setupUnexecution(final PAdESGenerateResultImpl oResult) throws PAdESParameterException {

		// Only a success is downgraded; a failed result keeps STATUS_FAILURE and its own reason instead
		// of taking REASON_WARNING_LTV_NOT_FIXED_DATE.
		if (oResult.getStatus() == PAdESGenerateResult.STATUS_SUCCESS) {
			oResult.setStatus(PAdESGenerateResult.STATUS_UNEXECUTION);
			oResult.setFailureReason(PAdESGenerateResult.REASON_WARNING_LTV_NOT_FIXED_DATE);
		}

	}

	/**
	 * コンストラクタ。 インスタンス化不能。
	 */
	private PAdESGenerateCoreUtil() {
		// インスタンス化不能
	}

}
