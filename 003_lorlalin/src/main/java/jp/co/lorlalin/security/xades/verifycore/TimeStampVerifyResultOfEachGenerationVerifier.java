/*
 * Flags a signature result whose timestamp results disagree. It checks the STS results as one
 * group first, and then the ATS results generation by generation. On a mix, verify adds failure
 * reason 983041 and may set the status to 1. The ATS generation count and the overwrite both need
 * the object to be a SignatureVerifyResultImpl.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;

public final class TimeStampVerifyResultOfEachGenerationVerifier {

	/* (非 Javadoc)
	 * 
	 * @MethodLabel
	 * 同世代の中に検証成功のタイムスタンプと検証失敗のタイムスタンプが混在し
	 * ているかどうか調べ、混在している場合は結果情報を上書きする。
	 */
	public static void verify(final SignatureVerifyResult oResult) throws XAdESParameterException {
		if (oResult == null) {	 // 結果情報がNULLの場合は、対象外として抜ける。
			return;
		}
		boolean fSuccessWithMods = false;

		// The overwrite sits in finally, so it also runs after the early return below; if a check
		// throws, the flag is still false and the result is left unchanged.
		try {
			// STSの同世代に検証成功／失敗が混在しているかどうかを調べる
			fSuccessWithMods = checkSTS(oResult);
			if (fSuccessWithMods) {
				return;
			}
			// ATSの同世代に検証成功／失敗が混在しているかどうかを調べる
			fSuccessWithMods = checkATS(oResult);
		}
		finally {
			if (fSuccessWithMods) {
				if (CoreUtil.IS_LOGGABLE_FINER) {			
					Logger oLog = XAdESLogManager.getLogger();		
					oLog.log(Level.FINER, "その他の検証失敗／警告(検証成功／失敗のTimeStampVerifyResultが混在します)");		
				}
		
				SignatureVerifyResultImpl oImpl = (SignatureVerifyResultImpl)oResult;
				// The status becomes 1 only when ResultVerifyUtil.isLowerSuccessWithMods accepts
				// the current status, while the failure reason is added in every mixed case.
				if (ResultVerifyUtil.isLowerSuccessWithMods(oResult.getStatus())) {
					oImpl.setStatus(SignatureVerifyResult.STATUS_SUCCESS_WITH_MODS);
				}
				oImpl.addFailureReason(SignatureVerifyResult.REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT);
			}
		}
	}

	/**
	 * @MethodLabel
	 * ATSの同世代に検証成功／失敗が混在しているかどうかを調べる
	 * 
	 * @param oResult 結果データ
	 * @return 同世代内に検証成功／失敗が混在しているかどうか(true：混在している/false：混在していない)
	 * @throws XAdESParameterException 非分岐例外
	 */
	private static boolean checkATS(SignatureVerifyResult oResult) throws XAdESParameterException {

		// 対象となるATSの数を取得する
		int nATSSize = oResult.countATSVerifyResult();
		if (nATSSize <= 0) {
			// 存在しないか不正なATSなので、対象外として抜ける。
			return false;
		}

		// SignatureVerifyResultImplにキャストして使用する
		// 現在のATSの最大世代を取得する
		int nATSGeneration = ((SignatureVerifyResultImpl)oResult).getCurrentATSGeneration();

		// 成功／失敗のカウント用配列を作成する
		int[] nSuccessCounts = new int[nATSGeneration];
		// Both arrays are sized by the current maximum generation and indexed by generation minus
		// one, so generation 1 maps to slot 0.
		int[] nFailureCounts = new int[nATSGeneration];
		TimeStampTokenVerifyResult oTSResult = null;
		
		// 成功グループと失敗グループに振り分ける
		for (int i = 0; i < nATSSize; i++) {
			// ATSをラップしたTimeStampTokenVerifyResultオブジェクトを取得する。
			oTSResult = oResult.getATSVerifyResult(i);
				switch (oTSResult.getResult()) {
					// Only this result code counts as a failure; every other code is counted as a
					// success.
					case VerifyResult.FAILURE:	// 検証失敗
						nFailureCounts[oTSResult.getGeneration() - 1]++;
						break;
					default:
						nSuccessCounts[oTSResult.getGeneration() - 1]++;
						break;
				}
		}
		// 最終的な各世代のカウント数をチェック
		for (int i = 0; i < nATSGeneration; i++) {
			// Example: with two generations, a generation 1 success plus a generation 1 failure
			// gives slot 0 counts of 1 and 1, so true; a generation 1 failure with a generation 2
			// success leaves no slot with both, so false.
			if ((nSuccessCounts[i] > 0) && (nFailureCounts[i] > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @MethodLabel
	 * STSの同世代に検証成功／失敗が混在しているかどうかを調べる
	 * 
	 * @param oResult 結果データ
	 * @return 同世代内に検証成功／失敗が混在しているかどうか(true：混在している/false：混在していない)
	 * @throws XAdESParameterException 非分岐例外
	 */
	private static boolean checkSTS(SignatureVerifyResult oResult) throws XAdESParameterException {

		// 対象となるSTSの数を取得する
		int nSTSSize = oResult.countSTSVerifyResult();
		
		// 成功／失敗のカウント数
		int nSuccessCount = 0;
		int nFailureCount = 0;
		
		TimeStampTokenVerifyResult oTSResult = null;
		
		// TimeStampTokenVerifyResultを取得しグループ分け
		for (int i = 0; i < nSTSSize; i++) {
			// STSをラップしたTimeStampTokenVerifyResultオブジェクトを取得する。
			oTSResult = oResult.getSTSVerifyResult(i);
			// Unlike ATS, all STS results form one group whatever their generation; two successes
			// and one failure return true, while zero STS results leave both counts at zero and
			// return false.
			switch (oTSResult.getResult()) {
				case VerifyResult.FAILURE:	// 検証失敗
					nFailureCount++;
					break;
				default:
					nSuccessCount++;
					break;
			}
		}
		// STSのカウント数をチェック
		if ((nSuccessCount > 0) && (nFailureCount > 0)) {
			return true;
		}
		return false;
	}

    /**
     * コンストラクタ(未使用) 
     */
    private TimeStampVerifyResultOfEachGenerationVerifier() {
    }
}
