/*
 * Collects per-signature generation results in insertion order, together with one block of encoded
 * output bytes. addGenerateResult and setEncodeData log a SEVERE message and throw
 * XAdESParameterException on null or empty input, so neither stored value is ever replaced by
 * null. getGenerateResult turns an out-of-range index into the same exception type, and toString
 * renders the bytes as Base64 for logging.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.utils.codec.Base64;

/**
 * フリムワークの生成結果群.
 *
 */
public final class GenerateResultsImpl implements GenerateResults {

	/** パラメータにnullが設定された。 */
	private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";
	/** パラメータが範囲外です。 */
	private static final String ERR_MSG_002 = "パラメータが範囲外です。";
	/** パラメータにnull又は空値が設定された。 */
	private static final String ERR_MSG_003 = "パラメータにnull又は空値が設定されました。";
	/** データの設定に失敗しました。 */
	private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";
	/** データの取得に失敗しました。 */
	private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";
	/** データの設定に失敗しました。 */
	private static final String LOG_MSG_SEVERE_003 = "データの設定に失敗しました。";

	/**
	 * Fixed for Java serialization; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3622054502282891329L;

	/** フリムワークの生成結果群 */
	private ArrayList<GenerateResult> m_aGenerateResult = null;

	/** エンコードデータ */
	private byte[] m_bEncodeData = null;

	/**
	 * コンストラクタ.
	 */
	public GenerateResultsImpl() {
		// Created eagerly, so before the first add the count is 0 and getGenerateResult fails with
		// a parameter exception for any index.
		m_aGenerateResult = new ArrayList<GenerateResult>();
	}

	/**
	 * 生成結果の追加.
	 * @param oResult フリムワークの生成結果
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public void addGenerateResult(GenerateResult oResult) throws XAdESParameterException {
		if (oResult == null) {
			// パラメータにnullが設定されました。
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		// Add order is the index order seen by getGenerateResult; duplicates are kept.
		m_aGenerateResult.add(oResult);
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResults#countGenerateResult()
	 */
	/**
	 * 生成結果数取得.
	 * @return 生成結果数
	 */
	public int countGenerateResult() {
		return m_aGenerateResult.size();
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResults#getEncodeData()
	 */
	/**
	 * エンコードデータ取得.
	 * @return エンコードデータ
	 */
	public byte[] getEncodeData() {
		// Returns the stored array itself, so changes made by the caller are visible here; null
		// until setEncodeData succeeds.
		return m_bEncodeData;
	}

	/* (非 Javadoc)
	 * @see jp.co.lorlalin.security.xades.result.GenerateResults#getGenerateResult(int)
	 */
	/**
	 * 生成結果取得.
	 * @param nIndex 生成結果Index（0<=nIndex<count）
	 * @return フリムワークの生成結果
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public GenerateResult getGenerateResult(int nIndex) throws XAdESParameterException {

		GenerateResult oResult = null;
		try {
			// With 3 results, indexes 0 to 2 succeed, while 3 or -1 raise
			// IndexOutOfBoundsException, which is rewrapped below.
			oResult = m_aGenerateResult.get(nIndex);
		}
		catch (IndexOutOfBoundsException iobe) {
			// パラメータが範囲外です。
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_002);
			// The index error is kept as the cause and logged as WARNING, and the wrapping
			// exception is logged as SEVERE before it is thrown.
			xpe.initCause(iobe);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.WARNING, iobe.getMessage(), iobe);
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe);
			throw xpe;
		}
		return oResult;

	}

	/**
	 * エンコードデータ設定.
	 * @param bEncodeData エンコードデータ
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public void setEncodeData(byte[] bEncodeData) throws XAdESParameterException {
		// パラメータ範囲チェック
		if (bEncodeData == null || bEncodeData.length == 0) {
			// パラメータにnull又は空値が設定されました。
			XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_003);
			Logger oLog = XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_003, xpe);
			throw xpe;
		}
		// A zero-length array is rejected as well as null; the array is stored by reference, not
		// copied.
		m_bEncodeData = bEncodeData;
	}

	/**
	 * toString
	 * @return String 文字列
	 */
	@Override
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[GenerateResultsImpl:");
		oBuffer.append(" GenerateResult: ");
		oBuffer.append(m_aGenerateResult);
		oBuffer.append(" EncodeData : {");
		if (m_bEncodeData != null) {
			// Base64 keeps the binary data printable in the string; the whole array is encoded, so
			// the output grows with the data.
			oBuffer.append(Base64.encode(m_bEncodeData));
		}
		else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append("]");
		return oBuffer.toString();
	}

}
