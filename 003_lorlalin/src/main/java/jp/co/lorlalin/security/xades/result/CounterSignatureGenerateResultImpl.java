/*
 * Generation result for a counter-signature that also holds an ordered list of child
 * counter-signature results, so that nested counter-signatures form a tree. Children are appended
 * with add, and read back by position with count and get. A null child or an out-of-range index is
 * turned into an XAdESParameterException that is logged SEVERE before being thrown.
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
public final class CounterSignatureGenerateResultImpl
	extends SignatureGenerateResultImpl 
	implements CounterSignatureGenerateResult {
	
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
	private static final long serialVersionUID = -4872864563001092281L;

	/** 子の対応署名生成結果 */
	private ArrayList<CounterSignatureGenerateResult> m_aChildResult = null;
	
	/**
	 * コンストラクタ
	 */
	public CounterSignatureGenerateResultImpl() {
		// The list is created here, so the count is 0 and not an error before any child is added.
		m_aChildResult = new ArrayList<CounterSignatureGenerateResult>();
	}
	
	/**
	 * 子の対応署名生成結果を設定する
	 *  nullが設定された場合、パラメータ異常
	 * 
	 * @param oResult 子の対応署名生成結果
	 * @throws XAdESParameterException パラメータがnullである場合
	 */
	public void addChildCounterSignatureGenerateResult(
			final CounterSignatureGenerateResult oResult) 
			throws XAdESParameterException {
		// Rejecting null means get never returns null for a valid index. Duplicates are not
		// checked, so adding the same child twice counts it twice.
		if (oResult == null) {
			XAdESParameterException xpe
				= new XAdESParameterException(ERR_MSG_001);
			Logger oLog=XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_001, xpe);
			throw xpe;
		}
		
		// Appending keeps insertion order, so index 0 is always the first child added.
		m_aChildResult.add(oResult);
	}

	/**
	 * {@inheritDoc}
	 */
	public int countChildCounterSignatureGenerateResult() {
		return m_aChildResult.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public CounterSignatureGenerateResult getChildCounterSignatureGenerateResult(
			final int nIndex) throws XAdESParameterException {
		CounterSignatureGenerateResult oResult = null;
		try {
			// Valid indexes run from 0 to count minus 1. With two children, index 1 returns the
			// second child added, while index 2 or -1 makes ArrayList throw
			// IndexOutOfBoundsException, which is converted below.
			oResult = m_aChildResult.get(nIndex);				
		} catch (IndexOutOfBoundsException iobe) {
			XAdESParameterException xpe2
				= new XAdESParameterException(ERR_MSG_002);
			// The IndexOutOfBoundsException stays reachable through getCause.
			xpe2.initCause(iobe);
			Logger oLog=XAdESLogManager.getLogger();
			oLog.log(Level.SEVERE,LOG_MSG_SEVERE_002, xpe2);
			throw xpe2;
		}
		
		return oResult;
	}

	/**
	 * インスタンスの状態を文字列形式にして返却する.
	 * 
	 *  このメソッドの出力形式に関しての互換性は保持されない
	 * 
	 *  @return インスタンスの状態を表す文字列
	 */
	public String toString(){
		StringBuilder oBuffer=new StringBuilder();
		
		oBuffer.append("[CounterSignatureGenerateResultImpl:");
		// The superclass text is nested inside this one. Printing the list calls each child's
		// toString, so the output recurses through the whole subtree.
		oBuffer.append(super.toString());
		oBuffer.append(" ChildResult: ");
		oBuffer.append(m_aChildResult);
		oBuffer.append("]");
		return oBuffer.toString();
	}
}
