/*
 * Content type OID used by ContentInfo and the content-type attribute; both constructors only pass
 * their argument, either encoded bytes or an OID string, to CAdESObjectIdentifier, which does all
 * the parsing and checking.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESObjectIdentifier;

public class CAdESContentType extends CAdESObjectIdentifier {
	/**
	 * DERエンコードされたバイト配列を基にインスタンスを生成します。
	 * 
	 * @param encoded
	 *            DERエンコードされたバイト配列
	 * @throws CAdESParameterException
	 *             パラメータが不正
	 * @throws CAdESValidateException
	 */
	public CAdESContentType(byte[] encoded) throws CAdESParameterException, CAdESValidateException {
		super(encoded);
	}

	/**
	 * OID文字列を基にインスタンスを生成します。
	 * 
	 * @param sOID
	 *            OID文字列
	 * @throws CAdESParameterException
	 * @throws CAdESValidateException
	 */
	public CAdESContentType(String sOID) throws CAdESParameterException, CAdESValidateException {
		super(sOID);
	}
}
