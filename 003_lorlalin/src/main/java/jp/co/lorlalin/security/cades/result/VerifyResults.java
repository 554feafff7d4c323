package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * 署名または属性情報の検証結果のリストを表します。
 */
public interface VerifyResults extends Serializable{
	
	/**
	 * VerifyResultの取得数を返します。
	 * 
	 * @return VerifyResultの取得数
	 */
	int countVerifyResult();
	
	/**
	 * Contentsを取得します。
	 * 
	 * @return Contents
	 */
	
	byte[] getContents();
	
	/**
	 * VerifyResultListとして保持されるVerifyResultの中から、
	 * 指定されたインデックス位置のVerifyResultを返します。
	 * 
	 * @param nIndex
	 *            VerifyResultのリスト内の位置
	 * @return 指定されたインデックス位置のVerifyResult
	 * @exception CAdESParameterException
	 *                (1) nIndex が範囲外の場合
	 */
	VerifyResult getVerifyResult(int nIndex) throws CAdESParameterException;
}
