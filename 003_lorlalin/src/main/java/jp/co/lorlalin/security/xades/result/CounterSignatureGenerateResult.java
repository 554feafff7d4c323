package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * XAdES署名ライブラリの署名処理結果を提供するためのインターフェースである。<br>
 * 対応署名の各種の結果情報を提供する。
 */
public interface CounterSignatureGenerateResult 
	extends SignatureGenerateResult, Serializable {

	/**
	 * 子Result数を返す
	 *  子Resultが存在しない場合は0を返す。
	 * 
	 * @return 子Result数
	 */
	int countChildCounterSignatureGenerateResult();

	/**
	 * 順番がnIndexの子Resultを返す
	 * 
	 *  nIndexは、0から|子Result数-1|の値だけが引数として
	 *  設定可能である.
	 * 
	 * @return 子Result
	 * @param nIndex        対応署名の子Result番号
	 * @throws XAdESParameterException パラメータが仕様上の範囲外の場合
	 */
	CounterSignatureGenerateResult getChildCounterSignatureGenerateResult(
		int nIndex) throws XAdESParameterException;
}
