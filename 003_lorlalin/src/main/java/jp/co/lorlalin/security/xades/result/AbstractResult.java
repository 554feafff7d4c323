package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;
import java.util.Calendar;

/**
 * XAdES署名ライブラリの署名処理結果を提供するためのインターフェースである。<br>
 *  各種の結果情報を提供する
 */
public interface AbstractResult extends Serializable {
	
	/** 成功 */
	int RESULT_SUCCESS = 0;
	
	/** 失敗 */
	int RESULT_FAILURE = 1;
	
	/** 警告 */
	int RESULT_WARNING = 2;
	
	/**
	 * 署名、または検証の全項目の結果スロットを返す
	 * 
	 * @return 署名/検証全項目の結果
	 */
	int getAllVerifyResult();
	
	/**
	 * 現在より直近で失効する有効期限を返す。
	 * 
	 * @return 現在より直近で失効する有効期限のDate
	 */
	Calendar getEarliestInvalidationDate();
	
}
