/*
 * Defines an attribute whose single value is a CAdESCompleteCertificateRefs, on the single-value
 * attribute base. The no-argument constructor fixes the attribute's object identifier string, the
 * byte constructor decodes an existing attribute, and newValueInstance builds the value from its
 * bytes.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * 証明書の参照(CompleteCertificateRefs)の属性を定義するクラスです.<br>
 */
public class CAdESCompleteCertificateRefsAttribute
        extends AbstractCAdESSingleValueAttribute<CAdESCompleteCertificateRefs>
{
	/**
	 * {@link CAdESCompleteCertificateRefsAttribute}を生成します. <br>
	 * 
	 * @throws CAdESParameterException パラメータが不正な場合
	 * @throws CAdESValidateException 生成に失敗した場合
	 */
	public CAdESCompleteCertificateRefsAttribute()
	throws CAdESParameterException, CAdESValidateException {
		// Only the fixed identifier string is supplied here; no value is set by this constructor.
		super("1.2.840.113549.1.9.16.2.21");
	}
	
	/**
	 * デコードする情報を基に{@link CAdESCompleteCertificateRefsAttribute}を生成します.<br>
	 * @param bEncoded デコードするデータ
	 * @throws CAdESParameterException 引数が不正な場合
	 * @throws CAdESValidateException　デコードに失敗した場合
	 */
	public CAdESCompleteCertificateRefsAttribute(byte[] bEncoded)
	throws CAdESValidateException, CAdESParameterException {
		super(bEncoded);
	}

	@Override
	protected final CAdESCompleteCertificateRefs newValueInstance(byte[] bEncoded)
	throws CAdESParameterException, CAdESValidateException {
		// Errors decoding the reference sequence propagate unchanged through this hook.
		return new CAdESCompleteCertificateRefs(bEncoded);
	}
}
