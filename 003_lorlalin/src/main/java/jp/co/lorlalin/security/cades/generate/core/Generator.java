package jp.co.lorlalin.security.cades.generate.core;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.generate.CAdESGenerateException;
import jp.co.lorlalin.security.cades.result.GenerateResultImpl;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;

/**
 * CAdES形式署名生成処理インターフェース
 * 
 * 
 */
public interface Generator {

	/**
	 * 生成コンテキストの指定<br>
	 * <br>
	 * このメソッドは1つの生成処理に対して1回だけ呼び出す必要があります。<br>
	 * 
	 * @param oContext
	 *            生成コンテキスト
	 * @throws CAdESParameterException
	 *             パラメータに不正がある場合(nullなど)
	 */
	void setSignedData(CAdESSignedData oContext) throws CAdESParameterException;


	/**
	 * CAdES設定の指定<br>
	 * <br>
	 * このメソッドは1つの生成処理に対して1回だけ呼び出す必要があります。<br>
	 * 
	 * @param oConfig
	 *            CAdES設定
	 * @throws CAdESParameterException
	 *             パラメータに不正がある場合(nullなど)
	 */
	void setConfig(CAdESConfiguration oConfig)
			throws CAdESParameterException;


	/**
	 * 指定された入力データに基づいて、CAdES署名生成処理を実行します。<br>
	 * <br>
	 * 
	 * @param signerInfo
	 *            署名者情報(必須)<br>
	 * @param oResult
	 *            生成結果を格納するオブジェクト(必須)
	 * @throws CAdESParameterException
	 *             パラメータに不正がある場合(署名者情報 or 結果インスタンスがnullなど)
	 * @throws CAdESGenerateException
	 *             CAdES署名の生成に失敗した場合
	 * @throws CAdESCallingSequenceException
	 *             CAdES署名生成処理の呼び出し順に不正がある場合
	 */
	void generate(CAdESSignerInfo signerInfo,
			GenerateResultImpl oResult) throws CAdESParameterException,
			CAdESCallingSequenceException, CAdESGenerateException;

	/**
	 * 生成モード取得
	 * 
	 * @return 生成モード
	 */
	String getGenerateMode();

}
