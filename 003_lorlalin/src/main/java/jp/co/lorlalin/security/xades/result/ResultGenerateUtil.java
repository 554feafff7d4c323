/*
 * Converts verification results into generation results of the same shape. Each VerifyResult
 * becomes one GenerateResultImpl, and its signature verify result becomes the signature generation
 * result. Every counter-signature verify result, with its nested children, becomes a
 * counter-signature generation result in the same order and nesting. A XAdESParameterException
 * from any setter or adder aborts the whole conversion.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.Calendar;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * 生成結果ユーティリティ
 *
 */
public final class ResultGenerateUtil {

	/**
	 * コンストラクタ.
	 */
	private ResultGenerateUtil() {

	}

	/**
	 * 検証結果⇒生成結果 変換.
	 * @param oVerifyResults 検証結果
	 * @return 生成結果　または　null
	 * @throws XAdESParameterException パラメータ例外
	 */
	public static GenerateResultsImpl generateGenerateResults(
			VerifyResults oVerifyResults) throws XAdESParameterException {
		// A null input is returned as null rather than as an empty result set.
		if (oVerifyResults == null) {
			return null;
		}
		GenerateResultsImpl oGRs = new GenerateResultsImpl();

		int nVRSize = oVerifyResults.countVerifyResult();
		VerifyResult oVR = null;
		GenerateResultImpl oGR = null;
		SignatureVerifyResult oSVR = null;
		SignatureGenerateResultImpl oSGR = null;
		CounterSignatureGenerateResultImpl oCSGR = null;
		Calendar oEarliestInvalidationDate = null;
		String sId = null;
		for (int i = 0; i < nVRSize; i++) {
			// Index order is preserved, so output result i corresponds to input result i.
			oVR = oVerifyResults.getVerifyResult(i);
			// GenerateResult
			oGR = new GenerateResultImpl();
			// AllVerifyResult
			oGR.setAllVerifyResult(oVR.getAllVerifyResult());
			// EarliestInvalidationDate
			oEarliestInvalidationDate = oVR.getEarliestInvalidationDate();
			// The date setter is called only when a date is present.
			if (oEarliestInvalidationDate != null) {
				oGR.setEarliestInvalidationDate(oEarliestInvalidationDate);
			}
			// SignatureVerifyResult
			// -> SignatureGenerateResult
			oSVR = oVR.getSignatureVerifyResult();
			oSGR = new SignatureGenerateResultImpl();
			sId = oSVR.getId();
			// Null or empty ids are skipped, so setId here is only ever given a non-empty string.
			if (sId != null && sId.length() > 0) {
				oSGR.setId(sId);
			}
			oSGR.setSignatureVerifyResult(oSVR);
			// setSignatureGenerateResult rejects null, but oSGR is always freshly created here, so
			// that check cannot fail.
			oGR.setSignatureGenerateResult(oSGR);

			// CounterSignatureVerifyResult
			// -> CounterSignatureGenerateResult
			int nCSVRSize = oVR.countCounterSignatureVerifyResult();
			// Only top-level counter-signatures are iterated here; their children are handled by
			// the recursive helper.
			for (int j = 0; j < nCSVRSize; j++) {
				oCSGR = new CounterSignatureGenerateResultImpl();
				setupCounterSignatureGenerateResult(oVR
						.getCounterSignatureVerifyResult(j), oCSGR);
				oGR.addCounterSignatureGenerateResult(oCSGR);
			}

			oGRs.addGenerateResult(oGR);
		}
		return oGRs;
	}

	/**
	 * 　カウンタ署名検証結果⇒カウンタ署名生成結果 変換.
	 * @param oCSVR カウンタ署名検証結果
	 * @param oCSGR カウンタ署名生成結果
	 * @throws XAdESParameterException パラメータ例外
	 */
	private static void setupCounterSignatureGenerateResult(
			CounterSignatureVerifyResult oCSVR,
			CounterSignatureGenerateResultImpl oCSGR)
			throws XAdESParameterException {
		// Id
		String sId = oCSVR.getId();
		if (sId != null && sId.length() > 0) {
			oCSGR.setId(sId);
		}
		// SignatureVerifyResult
		oCSGR.setSignatureVerifyResult(oCSVR);
		// Recursion mirrors the verify tree depth-first: a child's whole subtree is built before
		// its next sibling, and the recursion depth equals the nesting depth.
		int oChildCSVRSize = oCSVR.countChildCounterSignatureVerifyResult();
		CounterSignatureGenerateResultImpl oChildCSGR = null;
		for (int i = 0; i < oChildCSVRSize; i++) {
			oChildCSGR = new CounterSignatureGenerateResultImpl();
			setupCounterSignatureGenerateResult(oCSVR
					.getChildCounterSignatureVerifyResult(i), oChildCSGR);
			// Children are attached in the same index order as in the verify result.
			oCSGR.addChildCounterSignatureGenerateResult(oChildCSGR);
		}
	}
}
