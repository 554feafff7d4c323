/*
 * Represents an ASN.1 Version INTEGER and adds no behaviour to CAdESInteger. The no-argument
 * constructor leaves the value unset.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.CAdESInteger;

/**
 * Version（整数）を表すクラスです。<br>
 * <br>
 * Version時に使用されます。
 *
 * ASN.1でのデータは以下のようになります。<br>
 * Version ::= INTEGER<br>
 *
 */
public class CAdESVersion extends CAdESInteger {

	/**
	 * コンストラクタ。
	 *
	 */
	public CAdESVersion() {
	}

	/**
	 * コンストラクタ。
	 *
	 * @param bBinary バイナリ配列
	 * @throws CAdESValidateException
	 * @throws CAdESParameterException
	 */
	public CAdESVersion(byte[] bBinary) throws CAdESValidateException,
			CAdESParameterException {
		// All decoding of the given bytes, and any error it raises, comes from the CAdESInteger
		// constructor.
		super(bBinary);

	}

}
