/*
 * Holds the outcome of one generation run: one signature result, an ordered list of top-level
 * counter-signature results (each of which may carry child counter-signature results), and an
 * overall result code. The setters and the add method reject null or out-of-range input by logging
 * a SEVERE message and throwing XAdESParameterException, so a stored value is never null once set.
 * findResultArrayByStatus collects the signature result first and then every counter-signature in
 * the tree, depth-first, whose getStatus matches. countResultArrayByStatus reports the size of
 * that collection.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * フリムワークの生成結果.
 *
 */
public final class GenerateResultImpl extends AbstractResultImpl implements
		GenerateResult {

	/** パラメータにnullが設定された。 */
	private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";
	/** パラメータが範囲外です。 */
	private static final String ERR_MSG_002 = "パラメータが範囲外です。";
	/** パラメータが範囲外です。nStatus: */
	private static final String ERR_MSG_003 = "パラメータが範囲外です。nStatus:";
	/** パラメータが範囲外です。nResult: */
	private static final String ERR_MSG_004 = "パラメータが範囲外です。nResult:";
	/** パラメータにnullが設定されました。 */
	private static final String ERR_MSG_005 = "パラメータにnullが設定されました。";
	/** データの設定に失敗しました。 */
	private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";
	/** データの取得に失敗しました。 */
	private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";
	/** データの取得に失敗しました。 */
	private static final String LOG_MSG_SEVERE_003 = "データの取得に失敗しました。";
	/** データの設定に失敗しました。 */
	private static final String LOG_MSG_SEVERE_004 = "データの設定に失敗しました。";
	/** データの設定に失敗しました。 */
	private static final String LOG_MSG_SEVERE_005 = "データの設定に失敗しました。";

	/**
	 * Fixed for Java serialization; changing this value makes previously serialized instances fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 853769708360131306L;

	/** カウンタ署名生成結果 */
	private ArrayList<CounterSignatureGenerateResult> m_aCounterSignatureGenerateResult = null;

	/** フリムワークの全体の生成結果 */
	private int m_nAllGenerateResult;

	/** 署名生成結果 */
	private SignatureGenerateResult m_oSignatureGenerateResult = null;

	/**
	 * コンストラクタ.
	 */
	public GenerateResultImpl() {
		// Created eagerly so counting and indexed access work on a fresh result; the count is 0
		// until addCounterSignatureGenerateResult is called.
		m_aCounterSignatureGenerateResult = new ArrayList<CounterSignatureGenerateResult>();
	}

	/**
	 * カウンタ署名生成結果格納.
	 * @param oResult 格納対象のカウンタ署名生成結果.
	 * @throws XAdESParameterException 設定Parameter例外.
	 */
	public void addCounterSignatureGenerateResult(CounterSignatureGenerateResult oResult)
			throws XAdESParameterException {
		// Null is refused so the traversal in selectCounterSignatureGenerateResult can call
		// getStatus on every stored entry without checking.
		if (oResult == null) {
			// パラメータにnullが設定されました。
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		// Entries keep insertion order, which is the index used by
		// getCounterSignatureGenerateResult and the order findResultArrayByStatus visits them;
		// duplicates are not checked, so an object added twice is reported twice.
		m_aCounterSignatureGenerateResult.add(oResult);
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResult#countCounterSignatureGenerateResult()
	 */
	/**
	 * カウンタ署名生成結果の数.
	 * @return カウンタ署名生成結果の数.
	 */
	public int countCounterSignatureGenerateResult() {
		// Counts only top-level entries; children nested inside each counter-signature result are
		// not included.
		return m_aCounterSignatureGenerateResult.size();
	}

	/**
	 * 指定されたステータスの処理結果数
	 * @param nStatus 抽出条件の処理結果
	 * @return 処理結果数
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public int countResultArrayByStatus(int nStatus) throws XAdESParameterException {
		int nResultCount = 0;
		// findResultArrayByStatus returns null rather than an empty array when nothing matches, so
		// null is mapped to 0 here; an unaccepted status still throws from that call.
		SignatureGenerateResult[] oStatusResult = findResultArrayByStatus(nStatus);
		if (oStatusResult != null) {
			nResultCount = oStatusResult.length;
		}
		return nResultCount;
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResult#findResultArrayByStatus(int)
	 */
	/**
	 * 指定されたステータスの生成処理結果配列を取得
	 * @param nStatus 抽出条件の生成処理結果ステータス
	 * @return 生成処理結果配列
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public SignatureGenerateResult[] findResultArrayByStatus(int nStatus) throws XAdESParameterException {
		ArrayList<SignatureGenerateResult> aResults = null;
		// Only statuses 0, 1, 3 and 4 are accepted; any other value, including 2, which
		// setAllGenerateResult does accept for the overall result, is logged and thrown before
		// anything is collected.
		if ((nStatus != SignatureGenerateResult.STATUS_SUCCESS)
			&& (nStatus != SignatureGenerateResult.STATUS_SUCCESS_WITH_MODS)
			&& (nStatus != SignatureGenerateResult.STATUS_FAILURE)
			&& (nStatus != SignatureGenerateResult.STATUS_UNEXECUTION)) {
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_003 + nStatus);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe);
			throw xpe;
		}

		aResults = new ArrayList<SignatureGenerateResult>();

		// The signature result is added first and counter-signatures after it, so a matching
		// signature plus two matching top-level counter-signatures gives [signature, cs0, cs1];
		// counter-signature results go into this list typed as SignatureGenerateResult, which the
		// add in the helper relies on.
		selectSignatureGenerateResult(nStatus, aResults);
		selectCounterSignatureGenerateResult(nStatus, aResults);

		int nResultCount = aResults.size();
		// No match yields null, not a zero-length array, so callers must check for null.
		if (nResultCount == 0) {
			return null;
		}
		SignatureGenerateResult[] oStatusResult = new SignatureGenerateResult[nResultCount];
		return aResults.toArray(oStatusResult);
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResult#getAllGenerateResult()
	 */
	/**
	 * 全体の生成結果取得.
	 * @return 全体の生成結果
	 */
	public int getAllGenerateResult() {
		// Stays 0, the int default, until setAllGenerateResult is called.
		return m_nAllGenerateResult;
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResult#getCounterSignatureGenerateResult(int)
	 */
	/**
	 * 指定されたIndexのカウンタ署名生成結果を取得.
	 * @param nIndex 取得対象のカウンタ署名生成結果のIndex.
	 *               （0<=nIndex<count）
	 * @return カウンタ署名生成結果.
	 * @throws XAdESParameterException 設定Parameter例外.
	 */
	public CounterSignatureGenerateResult getCounterSignatureGenerateResult(int nIndex) throws XAdESParameterException {

		CounterSignatureGenerateResult oResult = null;

		try {
			// ArrayList.get throws IndexOutOfBoundsException for a negative index or one at or
			// past the size; with 2 entries, index 2 fails.
			oResult = m_aCounterSignatureGenerateResult.get(nIndex);
		}
		catch (IndexOutOfBoundsException iobe) {
			// パラメータが範囲外です。
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_002);
			// The original index error is kept as the cause, and the failure is logged twice: as
			// WARNING with the raw message and as SEVERE with the wrapped exception.
			xpe.initCause(iobe);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.WARNING, iobe.getMessage(), iobe);
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_003, xpe);
			throw xpe;
		}
		return oResult;

	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResult#getSignatureGenerateResult()
	 */
	/**
	 * 署名生成結果取得.
	 * @return 署名生成結果
	 */
	public SignatureGenerateResult getSignatureGenerateResult() {
		// Returns null if setSignatureGenerateResult was never called.
		return m_oSignatureGenerateResult;
	}

	/**
	 * フリムワークの全体の生成結果を設定.
	 * @param nResult 全体の生成結果
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public void setAllGenerateResult(int nResult) throws XAdESParameterException {
		// Only 0, 1 and 2 are accepted; any other value leaves the stored result unchanged and
		// throws.
		if ((nResult != RESULT_SUCCESS)
				&& (nResult != RESULT_FAILURE)
				&& (nResult != RESULT_WARNING)) {
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_004 + nResult);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_004, xpe);
			throw xpe;
		}
		m_nAllGenerateResult = nResult;
	}

	/**
	 * 署名生成結果を設定.
	 * @param oResult 署名生成結果
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public void setSignatureGenerateResult(SignatureGenerateResult oResult) throws XAdESParameterException {
		// Null is refused, so once set the signature result cannot be cleared back to null through
		// this setter.
		if (oResult == null) {
			// パラメータにnullが設定されました。
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_005);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_005, xpe);
			throw xpe;
		}
		m_oSignatureGenerateResult = oResult;
	}

	/**
	 * toString
	 * @return String 文字列
	 */
	@Override
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[GenerateResultImpl:");
		// Fields of AbstractResultImpl come first; the list is printed through each element's own
		// toString.
		oBuffer.append( super.toString());
		oBuffer.append(" AllGenerateResult: ");
		oBuffer.append(this.m_nAllGenerateResult);
		oBuffer.append(" SignatureGenerateResult: ");
		oBuffer.append(this.m_oSignatureGenerateResult);
		oBuffer.append(" CounterSignatureGenerateResult: ");
		oBuffer.append(this.m_aCounterSignatureGenerateResult);
		oBuffer.append("]");
		return oBuffer.toString();
	}

	/**
	 * カウンタ署名生成結果の選択.
	 * @param nStatus 抽出条件の生成処理結果ステータス
	 * @param aResult 生成処理結果リスト
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	private void selectCounterSignatureGenerateResult(
			int nStatus, ArrayList<SignatureGenerateResult> aResult) throws XAdESParameterException {
		// Each top-level entry is walked together with its whole child tree before the next
		// top-level entry is visited.
		if (this.m_aCounterSignatureGenerateResult != null) {
			CounterSignatureGenerateResult oGenResult = null;
			int nCSGResCount = this.m_aCounterSignatureGenerateResult.size();
			for (int nCnt = 0; nCnt < nCSGResCount; nCnt++) {
				oGenResult = this.m_aCounterSignatureGenerateResult.get(nCnt);
				selectCounterSignatureGenerateResult(nStatus, aResult, oGenResult);
			}
		}
	}

	/**
	 * カウンタ署名生成結果の選択.
	 * @param nStatus 抽出条件の生成処理結果ステータス
	 * @param aResult 生成処理結果リスト
	 * @param oCSGRes カウンタ署名生成結果
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	private void selectCounterSignatureGenerateResult(
			int nStatus, ArrayList<SignatureGenerateResult> aResult, CounterSignatureGenerateResult oCSGRes) throws XAdESParameterException {
		// Pre-order traversal: a node is added before its children, so a parent with status 1 and
		// its child with status 1 appear as [parent, child]; recursion depth equals the nesting
		// depth of counter-signatures.
		if (oCSGRes.getStatus() == nStatus) {
			aResult.add(oCSGRes);
		}
		int nChildCSGRCnt = oCSGRes.countChildCounterSignatureGenerateResult();
		for (int i = 0; i < nChildCSGRCnt; i++) {
			CounterSignatureGenerateResult oChildCSGRes = oCSGRes.getChildCounterSignatureGenerateResult(i);
			selectCounterSignatureGenerateResult(nStatus, aResult, oChildCSGRes);
		}
	}

	/**
	 * 署名生成結果の選択.
	 * @param nStatus 抽出条件の生成処理結果ステータス
	 * @param aArrayByStatus 生成処理結果
	 */
	private void selectSignatureGenerateResult(int nStatus, ArrayList<SignatureGenerateResult> aArrayByStatus) {
		// When the signature result has not been set it simply contributes nothing to the list.
		if ((this.m_oSignatureGenerateResult != null) && (this.m_oSignatureGenerateResult.getStatus() == nStatus)) {
			aArrayByStatus.add(this.m_oSignatureGenerateResult);
		}
	}
}
