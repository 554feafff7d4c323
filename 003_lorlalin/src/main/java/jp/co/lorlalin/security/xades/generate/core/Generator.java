package jp.co.lorlalin.security.xades.generate.core;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.generate.XAdESGenerateException;
import jp.co.lorlalin.security.xades.result.GenerateResultImpl;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;

/** XAdES生成を行うためのインタフェースです。
 * @see XAdESConfiguration
 * @see GenerateResultImpl
 */
public interface Generator {

	/** 本ライブラリが使用する各種設定値を設定します。
	 * @param oConfig 設定値格納オブジェクト
	 * @exception XAdESParameterException <br>パラメータが不正です</br>
	 *             <br>(invalid parameter)</br>
	 * @see XAdESConfiguration
	 */
	public void setConfig(XAdESConfiguration oConfig)
		throws XAdESParameterException;

	/** XAdESを生成します。
	 *
	 * @param nCounterSigExtMode 対抗署名を処理するかどうか
	 * @param oXAdESSignature 生成対象のXAdES
	 * @param oGenerateResult 生成結果が格納されるオブジェクト
	 * @exception XAdESParameterException <br>パラメータが不正です</br>
	 *              <br>(invalid parameter)</br>
	 * @exception XAdESCallingSequenceException <br>インスタンスが未設定です</br>
	 *              <br>(set instance)</br>
	 * @exception XAdESGenerateException <br>XAdESの生成に失敗しました</br>
	 *              <br>(generation failure)</br>
	 * @see GenerateResultImpl
	 */
	public void generate(int nCounterSigExtMode, XAdESSignature oXAdESSignature, GenerateResultImpl oGenerateResult)
		throws XAdESParameterException, XAdESCallingSequenceException, XAdESGenerateException;

	/** 生成しようとしているXAdESの形態を戻します。
	 * @return XAdESの形態 <br>(XAdESForm). [例]"XAdES-T"</br>
	 */
	public String getGenerateMode();

}
