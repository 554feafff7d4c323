package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * フリムワークの生成結果インターフェース
 */
public interface GenerateResult extends AbstractResult ,Serializable{

	/**
	 * カウンタ署名生成結果の数.
	 * @return カウンタ署名生成結果の数.
	 */
	public int countCounterSignatureGenerateResult();

	/**
	 * 指定されたステータスの処理結果数
	 * @param nStatus 抽出条件の処理結果
	 * @return 処理結果数
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public int countResultArrayByStatus(int nStatus) throws XAdESParameterException;

	/**
	 * 指定されたステータスの生成処理結果配列を取得.
	 * @param nStatus 抽出条件の生成処理結果ステータス
	 * @return 生成処理結果配列
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public SignatureGenerateResult[] findResultArrayByStatus(int nStatus) throws XAdESParameterException;

	/**
	 * 全体の生成結果取得.
	 * @return 全体の生成結果
	 */
	public int getAllGenerateResult();

	/**
	 * 指定されたIndexのカウンタ署名生成結果を取得.
	 * @param nIndex 取得対象のカウンタ署名生成結果のIndex.
	 *               （0<=nIndex<count）
	 * @return カウンタ署名生成結果.
	 * @throws XAdESParameterException 設定Parameter例外.
	 */
	public CounterSignatureGenerateResult getCounterSignatureGenerateResult(int nIndex)
			throws XAdESParameterException;

	/**
	 * 署名生成結果取得.
	 * @return 署名生成結果
	 */
	public SignatureGenerateResult getSignatureGenerateResult();

}
