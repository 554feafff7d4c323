/*
 * Static helpers that move a generation or signing result into a failed or not-executed state
 * without overwriting an earlier failure. Status codes used here are 0 for success, 3 for failure
 * and 4 for not executed.
 */
package jp.co.lorlalin.security.pades.generatecore;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResultImpl;
import jp.co.lorlalin.security.pades.result.PAdESSignResultImpl;

/**
 * PAdES生成処理で使用する静的ヘルパーメソッドを提供する。 このクラスはインスタンス化不能である。
 */
final class PAdESGenerateCoreUtil {

	/**
	 * 失敗(3)を設定する。 ステータスが「失敗」の場合は設定しない。
	 * 
	 * @param oResult
	 *            PAdES生成結果
	 * @param nReason
	 *            失敗理由
	 * @throws PAdESParameterException
	 */
	static void setupFailure(final PAdESGenerateResultImpl oResult, final int nReason) throws PAdESParameterException {

		// An existing failure keeps its first reason, so later calls with a different reason
		// change nothing; any other status, including 4, is replaced by 3.
		if (oResult.getStatus() != 3) {
			oResult.setStatus(3);
			oResult.setFailureReason(nReason);
		}

	}

	/**
	 * 失敗(3)を設定する。 ステータスが「失敗」の場合は設定しない。
	 * 
	 * @param oResult
	 *            PAdES署名結果
	 * @param nReason
	 *            失敗理由
	 * @throws PAdESParameterException
	 */
	static void setupFailure(final PAdESSignResultImpl oResult, final int nReason) throws PAdESParameterException {

		// Same rule as the generation-result overload, applied to a signing result.
		if (oResult.getStatus() != 3) {
			oResult.setStatus(3);
			oResult.setFailureReason(nReason);
		}

	}

	/**
	 * 未実施(4)と理由8を設定する。 ステータスが「成功」(0)の場合に限り設定する。
	 * 
	 * @param oResult
	 *            PAdES生成結果
	 * @throws PAdESParameterException
	 */
	static void setupUnexecution(final PAdESGenerateResultImpl oResult) throws PAdESParameterException {

		// Only a success is downgraded; a failed result keeps status 3 and its own reason instead
		// of taking reason 8.
		if (oResult.getStatus() == 0) {
			oResult.setStatus(4);
			oResult.setFailureReason(8);
		}

	}

	/**
	 * コンストラクタ。 インスタンス化不能。
	 */
	private PAdESGenerateCoreUtil() {
		// インスタンス化不能
	}

}
