/*
 * Defines an attribute whose single value is a CAdESCompleteRevocationRefs, on the single-value
 * attribute base. The no-argument constructor fixes the attribute's object identifier string, the
 * byte constructor decodes an existing attribute, and newValueInstance builds the value from its
 * bytes.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * 証明書の失効情報の参照(CompleteRevocationRefs)の属性を定義するクラスです.<br>
 */
public class CAdESCompleteRevocationRefsAttribute
        extends AbstractCAdESSingleValueAttribute<CAdESCompleteRevocationRefs>
{
	/**
	 * {@link CAdESCompleteRevocationRefsAttribute}を生成します. <br>
	 * 
	 * @throws CAdESParameterException パラメータが不正な場合
	 * @throws CAdESValidateException 生成に失敗した場合
	 */
	public CAdESCompleteRevocationRefsAttribute()
	throws CAdESParameterException, CAdESValidateException {
		// Only the fixed identifier string is supplied here; no value is set by this constructor.
		super("1.2.840.113549.1.9.16.2.22");
	}

	/**
	 * デコードする情報を基に{@link CAdESCompleteRevocationRefsAttribute}を生成します.<br>
	 * @param bEncoded デコードするデータ
	 * @throws CAdESParameterException 引数が不正な場合
	 * @throws CAdESValidateException　デコードに失敗した場合
	 */
	public CAdESCompleteRevocationRefsAttribute(byte[] bEncoded)
	throws CAdESValidateException, CAdESParameterException {
		super(bEncoded);
	}

	@Override
	protected final CAdESCompleteRevocationRefs newValueInstance(byte[] bEncoded)
	throws CAdESParameterException, CAdESValidateException {
		// Errors decoding the revocation reference sequence propagate unchanged through this hook.
		return new CAdESCompleteRevocationRefs(bEncoded);
	}
}
