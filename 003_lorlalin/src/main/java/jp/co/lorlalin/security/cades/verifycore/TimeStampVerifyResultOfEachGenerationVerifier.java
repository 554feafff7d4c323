/*
 * Adds a warning to a signer's result when its timestamp verifications disagree. It looks for
 * signature-timestamp results that mix failures with non-failures, or an archive-timestamp
 * generation that contains both. checkSTS runs first, and checkATS runs only when no
 * signature-timestamp mix was found. The finally block acts only when one of them returned true:
 * it records failure reason REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT and may lower the status to STATUS_SUCCESS_WITH_MODS.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.util.logging.Level;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;

/**
 * 各世代のタイムスタンプ検証結果確認 <br>
 * ・SignatrueTimeStampで成功したものと失敗したものが混在する場合は 警告チェックを行う <br>
 * ・ArchiveTimeStampは世代単位で成功したものと失敗したものが混在する場合は 警告チェックを行う <br>
 */
public final class TimeStampVerifyResultOfEachGenerationVerifier {

	/**
	 * 各世代のタイムスタンプ検証結果確認
	 * 
	 * @param oResult
	 *            SignerInfoVerifyResult SignerInfoVerifyResult
	 * @exception CAdESParameterException
	 *                提供された引数やデータが不正
	 */
	public static void verify(SignerInfoVerifyResult oResult)
			throws CAdESParameterException { 

		// A null result is ignored silently and nothing is changed.
		if(oResult == null) return;
		boolean fSuccessWithMods = false;
		
		try{
			// ********************************************************
			// ・SignatrueTimeStampとArchiveTimeStampの検証結果の確認（警告チェック）
			// ********************************************************
			// SignatrueTimeStampの成功・失敗判定
			fSuccessWithMods = checkSTS(oResult);
	
			// ArchiveTimeStampの成功・失敗判定
			if (!fSuccessWithMods) {
				fSuccessWithMods = checkATS(oResult);
			}
		}
		finally{
		
			// The flag can only be true after a check returned normally, so an exception from a
			// check never leads to a warning being added.
			if (fSuccessWithMods) {
				if (CoreUtil.IS_LOGGABLE_FINER) {
					CAdESLogManager.getLogger()
							.log(Level.FINER,
									"その他の検証失敗／警告(検証成功／失敗のTimeStampVerifyResultが混在します)");
				}
				// 警告
				SignerInfoVerifyResultImpl oImpl = (SignerInfoVerifyResultImpl) oResult;
				// Failure reason REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT is always added, but the status becomes STATUS_SUCCESS_WITH_MODS only when
				// ResultVerifyUtil.isLowerSuccessWithMods accepts the current status.
				if (ResultVerifyUtil.isLowerSuccessWithMods(oResult.getStatus())) {
					oImpl.setStatus(SignerInfoVerifyResult.STATUS_SUCCESS_WITH_MODS);
				}
				oImpl.addFailureReason(FailureReasons.REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT);
			}
		}
		// 3.1 SignatrueTimeStampのVerifyResultに成功（警告を含む）と
		// 失敗（検証エラー）が混在　→　警告
		// 3.2 ArchiveTimeStampのVerifyResultが、第n世代のタイムスタンプ検証において混在　→　警告
	}

	/**
	 * ArchiveTimeStampの成功したものと失敗したものが混在する場合を判定 <br>
	 * 
	 * @param oResult
	 *            SignerInfoVerifyResult SignerInfoVerifyResult
	 * @return TimeStampのステータスが「成功」かつ「失敗（検証エラー）」が混在する場合 true 混在しない場合 false
	 * @exception CAdESParameterException
	 *                提供された引数やデータが不正
	 */
	private static boolean checkATS(SignerInfoVerifyResult oResult)
			throws CAdESParameterException { 

		// ArchiveTimeStampVerifyResultの数を取得
		int nATSSize = oResult.countATSVerifyResult();

		// With no archive results, the method returns false before the per-generation arrays are
		// allocated.
		if (nATSSize <= 0) {
			// Archive Time Stamp自体が無い場合は観点3.2を行わない
			return false;
		}
		
		// ArchiveTimeStamp成功数
		int nATSSuccessCount[] = null;
		// ArchiveTimeStamp失敗数
		int nATSFailureCount[] = null;
		// 世代数
		int nATSGeneration = 0;
		// Archive Time Stamp
		TimeStampTokenVerifyResult oTSResult = null;

		// 世代数を取得
		nATSGeneration = ((SignerInfoVerifyResultImpl) oResult) .getCurrentATSGeneration();

		// The arrays are sized by getCurrentATSGeneration and indexed by getGeneration() minus 1.
		// Generations are therefore taken as 1-based and no larger than that count.
		nATSSuccessCount = new int[nATSGeneration];
		nATSFailureCount = new int[nATSGeneration];

		// Arc-TimeStampトークンの検証結果を世代ごとに集計
		for (int i = 0; i < nATSSize; i++) {

			// Arc-TimeStampトークンの検証結果を取得
			oTSResult = oResult.getATSVerifyResult(i);

			// 失敗数のカウント
			switch (oTSResult.getResult()) {
			// Only the result value FAILURE counts as a failure, and every other value counts as
			// a success. For generation 2 with results FAILURE and another value, index 1 gets
			// one failure and one success, and the method returns true.
			case VerifyResult.FAILURE:
				nATSFailureCount[oTSResult.getGeneration() - 1]++;
				break;
			default:
				// 成功数のカウント
				nATSSuccessCount[oTSResult.getGeneration() - 1]++;
				break;
			}
		}

		// 成功と失敗が混在するかを世代単位で判定
		for (int i = 0; i < nATSGeneration; i++) {
			// A mix must occur within one generation. If generation 1 all failed and generation 2
			// all succeeded, the method returns false.
			if (nATSSuccessCount[i] > 0 && nATSFailureCount[i] > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * SignatrueTimeStampの成功したものと失敗したものが混在する場合を判定 <br>
	 * 
	 * @param oResult
	 *            SignerInfoVerifyResult SignerInfoVerifyResult
	 * @return TimeStampのステータスが「成功」かつ「失敗（検証エラー）」が混在する場合 true 混在しない場合 false
	 * @exception CAdESParameterException
	 *                提供された引数やデータが不正
	 */
	private static boolean checkSTS(SignerInfoVerifyResult oResult)
			throws CAdESParameterException { 

		// SignatrueTimeStampの成功数
		int nSTSSuccessCount = 0;
		// SignatrueTimeStampの失敗数
		int nSTSFailureCount = 0;
		// STSVerifyResultの数
		int nSTSSize = oResult.countSTSVerifyResult();

		// STSVerifyResultの数分繰り返し
		for (int i = 0; i < nSTSSize; i++) {
			// SignatrueTimeStampの検証結果を取得し成功・警告、失敗の数をカウント
			switch (oResult.getSTSVerifyResult(i).getResult()) {
			// Uses the same rule as the archive check: one failing and one other result returns
			// true, while zero results or a single kind returns false.
			case VerifyResult.FAILURE:
				nSTSFailureCount++;
				break;
			default:
				// 成功数のカウント
				nSTSSuccessCount++;
				break;
			}
		}
		// SignatrueTimeStampVerifyResultのステータスが、成功・警告と、失敗が混在するかを判定
		if (nSTSSuccessCount > 0 && nSTSFailureCount > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The private constructor prevents instances, since the class is used only through its static
	 * verify.
	 */
	private TimeStampVerifyResultOfEachGenerationVerifier() {
	}

}
