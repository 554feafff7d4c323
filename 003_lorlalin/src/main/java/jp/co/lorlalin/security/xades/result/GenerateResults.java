package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * フリムワークの生成結果群インターフェース
 */
public interface GenerateResults extends Serializable{

	/**
	 * フリムワークの生成結果数.
	 * @return 生成結果数
	 */
	public int countGenerateResult();

	/**
	 * エンコードデータ取得.
	 * @return エンコードデータ
	 */
	public byte[] getEncodeData();

	/**
	 * フリムワークの生成結果取得.
	 * @param nIndex 取得対処のフリムワークの生成結果Index
	 *               （0<=nIndex<count）
	 * @return フリムワークの生成結果
	 * @throws XAdESParameterException 設定Parameter例外
	 */
	public GenerateResult getGenerateResult(int nIndex) throws XAdESParameterException;

}
