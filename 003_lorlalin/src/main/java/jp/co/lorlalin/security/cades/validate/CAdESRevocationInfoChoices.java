/*
 * Represents a SET OF revocation info choices by plugging the single-element class into
 * AbstractCAdESSetOf. Each element's bytes are decoded through CAdESRevocationInfoChoice, and each
 * element is encoded back through its encode method. The byte-array constructor hands the whole
 * encoding to the superclass, while the no-argument constructor does no decoding at all.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * RevocationInfoChoicesクラス。<br>
 * RevocationInfoChoiceの集合を管理します。
 * @see jp.co.lorlalin.security.cades.validate.CAdESRevocationInfoChoice
 */
public class CAdESRevocationInfoChoices extends
		AbstractCAdESSetOf<CAdESRevocationInfoChoice> {

	/** エンコーダ */
	private ASN1BEREncoder m_oEncoder;

	/**
	 * コンストラクタ。<br>
	 */
	public CAdESRevocationInfoChoices() {

	}

	/**
	 * コンストラクタ。<br>
	 * 指定されたバイナリーデータでRevocationInfoChoicesを構築します。
	 * @param bEncoded バイナリーデータ
	 * @throws CAdESValidateException 検証処理例外
	 * @throws CAdESParameterException パラメータ不正例外
	 * @see jp.co.lorlalin.security.cades.validate.CAdESRevocationInfoChoice
	 */
	public CAdESRevocationInfoChoices(byte[] bEncoded)
		throws CAdESValidateException, CAdESParameterException {

		super(bEncoded);
	}

	/**
	 * バイナリーデータをデコードしてRevocationInfoChoiceを構成します。
	 * @param bEncoded コンポーネントのバイナリーデータ
	 * @return CAdESRevocationInfoChoice RevocationInfoChoice
	 * @throws CAdESValidateException 検証処理例外
	 * @throws CAdESParameterException パラメータ不正例外
	 * @see jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf#decodeComponent(byte[])
	 */
	@Override
	protected final CAdESRevocationInfoChoice decodeComponent(byte[] bEncoded)
			throws CAdESParameterException, CAdESValidateException {

		// Every element goes through the full decoding constructor. A malformed CRL or an
		// unsupported tag in any element therefore raises its exception from this call.
		return new CAdESRevocationInfoChoice(bEncoded);
	}

	/**
	 * RevocationInfoChoiceをエンコードしてバイナリーデータを取得します。
	 * @param oCAdESObject RevocationInfoChoice
	 * @return byte[] バイナリーデータ
	 * @throws CAdESValidateException 検証処理例外
	 */
	@Override
	protected final byte[] encodeComponent(CAdESRevocationInfoChoice oCAdESObject)
			throws CAdESValidateException {

		// A CRL element comes back as its stored bytes unchanged, and a type 1 element is
		// re-tagged as [1] before it is returned.
		return oCAdESObject.encode();
	}

	/**
	 * エンコーダーを取得します。<br>
	 * 未生成の場合は生成して保持します。
	 * @return エンコーダ
	 * @see jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf#getEncoder()
	 */
	@Override
	protected final ASN1BEREncoder getEncoder() {
		// The encoder is created on the first request, and that same instance is reused for the
		// life of this object, including after the no-argument constructor.
		if (m_oEncoder == null) {
			m_oEncoder = new ASN1BEREncoder();
		}
		return m_oEncoder;
	}
}
