/*
 * Models the content-type attribute, a single-valued attribute whose value is a CAdESContentType.
 * Building and parsing are left to AbstractCAdESSingleValueAttribute; this class supplies the
 * attribute OID and the conversion of encoded values.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * CAdESの属性のうち、content-typeを格納する属性を表すクラスです。
 * 
 * 
 */
public class CAdESContentTypeAttribute extends AbstractCAdESSingleValueAttribute<CAdESContentType> {

	/**
	 * content-type属性を生成します。
	 * 
	 * @throws CAdESParameterException
	 * @throws CAdESValidateException
	 */
	public CAdESContentTypeAttribute() throws CAdESParameterException, CAdESValidateException {
		// Passes the content-type attribute OID to the superclass as the attribute type.
		super("1.2.840.113549.1.9.3");
	}

	/**
	 * エンコードされたバイト配列を基にcontent-type属性を生成します。
	 * 
	 * @param encodedContentType
	 *            content-type属性のASN.1形式バイト配列
	 * @throws CAdESValidateException
	 *             入力値が不正
	 * @throws CAdESParameterException
	 *             パラメータが不正
	 */
	public CAdESContentTypeAttribute(byte[] encodedContentType) throws CAdESValidateException, CAdESParameterException {
		super(encodedContentType);
	}

	/**
	 * Overridden hook that turns encoded value bytes into a CAdESContentType, so values of this
	 * attribute are read as OIDs.
	 */
	@Override
	protected final CAdESContentType newValueInstance(byte[] encoded) throws CAdESParameterException,
			CAdESValidateException {
		return new CAdESContentType(encoded);
	}
}
