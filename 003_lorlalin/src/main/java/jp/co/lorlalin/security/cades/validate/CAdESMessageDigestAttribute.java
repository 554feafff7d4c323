/*
 * Binds the single-value attribute base class to CAdESMessageDigest values. The no-argument
 * constructor fixes the attribute type OID, and the byte-array constructor hands decoding to the
 * base. The newValueInstance override gives the base a way to build a value from its encoded
 * bytes.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;

/**
 * <strong>messageDigest属性を表すクラス</strong>
 */
public class CAdESMessageDigestAttribute
extends AbstractCAdESSingleValueAttribute<CAdESMessageDigest> {
    /**
     * <strong>コンストラクタ</strong>
     * 
     * @throws CAdESParameterException IDの設定に失敗した場合
     * @throws CAdESValidateException IDの不正を検出した場合
     */
    public CAdESMessageDigestAttribute()
        throws CAdESParameterException, CAdESValidateException {
        // The OID is given as a fixed dotted string; the base class sets it and can throw the
        // declared exceptions.
        super("1.2.840.113549.1.9.4");
    }

    /**
     * <strong>コンストラクタ</strong><br>
     * DERエンコードされたmessageDigest属性の値をオブジェクトに変換する
     * 
     * @param bEncoded エンコードされたmessageDigest属性
     * @throws CAdESValidateException 処理に失敗した場合
     * @throws CAdESParameterException 引数が不正の場合
     */
    public CAdESMessageDigestAttribute(byte[] bEncoded)
    throws CAdESValidateException, CAdESParameterException {
        // All decoding of the encoded attribute is done by the base class.
        super(bEncoded);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.lorlalin.security.cades.validate.AbstractCAdESSingleValueAttribute#newValueInstance(byte[])
     */
    @Override
    protected final CAdESMessageDigest newValueInstance(byte[] bEncoded)
        throws CAdESParameterException, CAdESValidateException {
        // Each call decodes a new CAdESMessageDigest from the given bytes.
        return new CAdESMessageDigest(bEncoded);
    }
}
