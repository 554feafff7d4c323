/*
 * Defines an attribute whose single value is a CAdESCertificateValues, on the single-value
 * attribute base. The no-argument constructor passes a fixed object identifier string, the byte
 * constructor decodes an existing attribute, and newValueInstance turns value bytes into the
 * certificate sequence.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * X.509証明書(CertificateValues)の属性を定義するクラスです.<br>
 */
public class CAdESCertificateValuesAttribute
        extends AbstractCAdESSingleValueAttribute<CAdESCertificateValues>
{
	/**
	 * {@link CAdESCertificateValuesAttribute}を生成します. <br>
	 * 
	 * @throws CAdESParameterException パラメータが不正な場合
	 * @throws CAdESValidateException 生成に失敗した場合
	 */
	public CAdESCertificateValuesAttribute()
	throws CAdESParameterException, CAdESValidateException {
		// Only the fixed identifier string is supplied here; no value is set by this constructor.
		super("1.2.840.113549.1.9.16.2.23");
    }

	/**
	 * デコードする情報を基に{@link CAdESCertificateValuesAttribute}を生成します.<br>
	 * @param bEncoded デコードするデータ
	 * @throws CAdESParameterException 引数が不正な場合
	 * @throws CAdESValidateException デコードに失敗した場合
	 */
	public CAdESCertificateValuesAttribute(byte[] bEncoded)
    throws CAdESValidateException, CAdESParameterException {
		super(bEncoded);
    }

	@Override
    protected final CAdESCertificateValues newValueInstance(byte[] bEncoded)
    throws CAdESParameterException, CAdESValidateException {
	    // Errors decoding the certificate sequence pass through unchanged as its parameter or
	    // validation exceptions.
	    return new CAdESCertificateValues(bEncoded);
    }
}
