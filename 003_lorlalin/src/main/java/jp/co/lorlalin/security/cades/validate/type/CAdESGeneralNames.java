/*
 * Holds a list of CAdESGeneralName elements for the GeneralNames SEQUENCE OF and supplies the
 * per-element hooks that the inherited sequence logic calls. Decoding an element goes through the
 * byte-array constructor of CAdESGeneralName, and encoding an element goes through its encode
 * method.
 */
package jp.co.lorlalin.security.cades.validate.type;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * <p>
 * クラス名: CAdESGeneralNames<br>
 * <br>
 * クラスの説明: GeneralNames型をデコード、エンコードするクラス。
 * <pre>
 * GeneralNames::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * <br>
 * 
 * クラスのメソッド説明:
 * 下記参照
 * </pre>
 * 
 * 機能説明:
 * <pre>
 * 1.GeneralNameのデコード。<br>
 *   (GeneralNameオブジェクトの値を取得するのは、GeneralNameクラスのメソッド)<br>
 * 2.GeneralNameのエンコード。<br>
 *   (GeneralNameオブジェクトをエンコードするのは、GeneralNameクラスのメソッド)<br>
 * </pre>
 */
public class CAdESGeneralNames extends AbstractCAdESSequenceOf<CAdESGeneralName> {

	/**
	 * エンコーダ
	 */
	private ASN1BEREncoder m_oEncoder;

	/**
	 * <p>
	 * 関 数 名: CAdESGeneralNames<br>
	 * </p>
	 * 
	 * コンストラクタ。<br>
	 * GeneralNameを引数にしてインスタンスを生成するコンストラクタ。<br>
	 * GeneralNamesを構成する要素を一つだけ設定した場合に使用。<br>
	 * 
	 * 入力引数：
	 * <pre>
	 * 引数名 		説明
	 * oGeneralName	対象となるGeneralName。
	 * </pre>
	 * 
	 * @param oGeneralname 対象となるGeneralName
	 * @throws CAdESParameterException パラメータ異常
	 */
	public CAdESGeneralNames(final CAdESGeneralName oGeneralname) throws CAdESParameterException {
		// The element passed in is handed to the inherited add method, which handles any checking
		// of it, so the list starts with that one name.
		this.add(oGeneralname);
	}

	/**
	 * <p>
	 * 関 数 名: CAdESGeneralNames<br>
	 * </p>
	 * 
	 * コンストラクタ。<br>
	 * bEncodedをデコードするコンストラクタ。<br>
	 * 
	 * 入力引数：
	 * <pre>
	 * 引数名 	説明
	 * bEncoded	バイト列。
	 * </pre>
	 * 
	 * @param bEncoded ASN.1 GeneralNames型をエンコードしたバイト列
	 * @throws CAdESParameterException パラメータが不正です(nullまたは配列サイズが0です)
	 * @throws CAdESValidateException  ASN.1 GeneralNames型の内部構造がGeneralNames型であることを確認中に発生した例外
	 */
	public CAdESGeneralNames(final byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
		super(bEncoded);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final CAdESGeneralName decodeComponent(final byte[] bComponent) throws CAdESValidateException,
			CAdESParameterException {
		// Each element's encoded bytes are handed to the decoding constructor of CAdESGeneralName,
		// so a bad element surfaces as that class's parameter or validate exception.
		return new CAdESGeneralName(bComponent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final ASN1BEREncoder getEncoder() {
		// The encoder is created on first use and then reused by the same instance for all later
		// calls.
		if (this.m_oEncoder == null) {
			this.m_oEncoder = new ASN1BEREncoder();
		}
		return this.m_oEncoder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final byte[] encodeComponent(final CAdESGeneralName oComponent) throws CAdESValidateException {
		return oComponent.encode();
	}
}
