/*
 * Verification result for a counter-signature that holds an ordered list of child verification
 * results, one per nested counter-signature. It has the same add, count and get-by-index contract
 * as the generation counterpart. The only difference is that an out-of-range index is logged
 * twice: the raw exception at WARNING, then the wrapping XAdESParameterException at SEVERE.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * XAdES署名ライブラリの実装サンプルクラスである。<br>
 * 対応署名の各種の結果情報を提供する
 */
public final class CounterSignatureVerifyResultImpl 
	extends SignatureVerifyResultImpl 
		implements CounterSignatureVerifyResult {

	/** エラーメッセージ　パラメータにnullが設定された */
	private static final String ERR_MSG_001 
		= "パラメータにnullが設定されました。";
	
	/** エラーメッセージ　パラメータが範囲外 */
	private static final String ERR_MSG_002 
		= "パラメータが範囲外です。";
	
	/** ログメッセージ データの設定に失敗しました */
	private static final String LOG_MSG_SEVERE_001
		="データの設定に失敗しました。";
	
	/** ログメッセージ データの取得に失敗しました */
	private static final String LOG_MSG_SEVERE_002
		="データの取得に失敗しました。";
	
	/** シリアルバージョンUID */
	private static final long serialVersionUID = -8004270723765984740L;

	/** 子の対応署名検証結果 */
	private ArrayList<CounterSignatureVerifyResult> m_aChildResult = null;
	
	/**
	 * コンストラクタ
	 */
	public CounterSignatureVerifyResultImpl() {
		// Creating the list up front makes countChildCounterSignatureVerifyResult return 0, not
		// fail, on a fresh instance.
		m_aChildResult = new ArrayList<CounterSignatureVerifyResult>();
	}
	
	/**
	 * 子の対応署名検証結果を設定する
	 *  nullが設定された場合、パラメータ異常
	 * 
	 * @param oResult 子の対応署名検証結果
	 * @throws XAdESParameterException パラメータがnullである場合
	 */
	public void addChildCounterSignatureVerifyResult(
			final CounterSignatureVerifyResult oResult) 
			throws XAdESParameterException {
		// A null child is refused and never stored, so every stored entry is non-null. The same
		// object may still be added more than once.
		if (oResult == null) {
			XAdESParameterException xpe
				= new XAdESParameterException(ERR_MSG_001);
			Logger oLog=XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		
		// Order of addition is kept and defines the indexes that the getter accepts.
		m_aChildResult.add(oResult);
	}

	/**
	 * {@inheritDoc}
	 */
	public int countChildCounterSignatureVerifyResult() {
		return m_aChildResult.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public CounterSignatureVerifyResult getChildCounterSignatureVerifyResult(
			final int nIndex) 
			throws XAdESParameterException {
		CounterSignatureVerifyResult oResult = null;
		try {
			// The index must lie between 0 and count minus 1. For example, with three children, 3
			// or any negative value reaches the catch below.
			oResult = m_aChildResult.get(nIndex);				
		} catch (IndexOutOfBoundsException iobe) {
			XAdESParameterException xpe2
				= new XAdESParameterException(ERR_MSG_002);
			xpe2.initCause(iobe);
			Logger oLog=XAdESLogManager.getLogger();
			// The raw exception is logged at WARNING using its own message text, before the SEVERE
			// entry for the wrapper.
			oLog.log(Level.WARNING, iobe.getMessage(), iobe);
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_002, xpe2);
			throw xpe2;
		}
		
		return oResult;
	}

	/**
	 * インスタンスの状態を文字列形式にして返却する. 
	 *   このメソッドの出力形式に互換性は保持されない
	 * 
	 *  @return インスタンスの状態を表す文字列
	 */
	public String toString(){
		StringBuilder oBuffer=new StringBuilder();
		
		oBuffer.append("[CounterSignatureVerifyResultImpl:");
		// The superclass output comes first, then the children, each of which prints its own
		// subtree through its toString.
		oBuffer.append(super.toString());
		oBuffer.append(" ChildResult: ");
		oBuffer.append(m_aChildResult);
		oBuffer.append("]");
		return oBuffer.toString();
	}
}
