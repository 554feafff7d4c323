/*
 * A concrete SignerInfo whose construction, BER decoding and encoding are all inherited from
 * AbstractCAdESSignerInfo. This class supplies an input-check rule that checks nothing, and a
 * method that asks CAdESFormUtil for the CAdES form of this instance.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * CAdESにおけるSignerInfo型を表現するクラスです。
 * <p>
 * 本クラスはCAdES仕様型SignerInfoクラスの
 * 入力チェックに関するルールを設定することで実装されています。入力チェックルール以外の実装は、
 * <code>{@link AbstractCAdESSignerInfo}</code>
 * <br/>
 * によって行われています。
 *<p>
 * なお、本クラスのメソッドはオーバーライドされることを想定していないため、
 * 意図せずオーバーライドされることをメソッドレベルで抑止します。
 *
 */
public class CAdESSignerInfo 
    extends AbstractCAdESSignerInfo{

	/**
	 * CAdESSignerInfoクラスのインスタンスを生成します。
     * <p>
     *
	 * @param oVersion 本クラスのVersionメンバ用情報
	 * @param oSid 本クラスのSidメンバ用情報
	 * @param oDigestAlgorithm 本クラスのDigestAlgorithmsメンバ用情報
	 * @param oSignatureAlgorithm 本クラスのSignatureAlgorithmメンバ用情報
	 * @param oSignature 本クラスのSignatureメンバ用情報
	 * @throws CAdESParameterException 無効な引数が渡された場合
	 */
	public CAdESSignerInfo(final CAdESVersion oVersion
	                       , final CAdESSignerIdentifier oSid
	                       , final CAdESDigestAlgorithmIdentifier oDigestAlgorithm
	                       , final CAdESSignatureAlgorithmIdentifier oSignatureAlgorithm
	                       , final CAdESSignatureValue oSignature)
		throws CAdESParameterException {

	    // All five parts go to the superclass unchanged; any null check or validation happens
	    // there.
	    super(oVersion
	          , oSid
	          , oDigestAlgorithm
	          , oSignatureAlgorithm
	          , oSignature);
	}

	/**
	 * CAdESSignerInfoクラスのインスタンスを生成します。
     * <p>
	 * @param bBinary BERエンコードデータ
	 * @throws CAdESValidateException 検証処理に失敗した場合。<br/>
	 *                以下の理由等により本例外が発生します。
	 *		           <ul>
	 *		             <li>デコード処理に失敗した場合</li>
	 *		           </ul>
	 * @throws CAdESParameterException 無効な引数が渡された場合
	 */
	public CAdESSignerInfo(final byte[] bBinary)
		throws CAdESValidateException, CAdESParameterException {

	    // Decoding of the BER bytes is done entirely by the superclass constructor.
	    super(bBinary);
	}

    /**
     * 入力チェックルールを設定します。<br/>
     * 本クラスは SignerInfo の制約を加えず、実際のチェックは行いません。
     */
    @Override
    protected final void checkSpecifications() {
		// 処理なし
    }

    /**
     * このインスタンスのCAdES適合形式を返します。
     * 
	 * @return CAdES適合形式
	 * @throws CAdESParameterException CAdES型の値が不正な場合
     * @throws CAdESValidateException CAdESに基づく分析に失敗した場合
     */
	public final int getCAdESForm()
	    throws CAdESParameterException, CAdESValidateException {
		// Passes this instance and the flag false to CAdESFormUtil; what the flag selects, and
		// which form values can come back, is decided there.
		return CAdESFormUtil.getCAdESForm(this, false);
	}
}
