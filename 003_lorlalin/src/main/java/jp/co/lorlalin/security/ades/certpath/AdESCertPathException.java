/*
 * Checked exception for certificate-path failures. AdESCertPathUtil throws it for null
 * certificates and for parsing or signature-check errors, attaching the underlying exception as
 * cause where there is one.
 */
package jp.co.lorlalin.security.ades.certpath;

import jp.co.lorlalin.security.ades.AdESGeneralException;

/**
 * 証明書パス一般エラータイプ.
 * <P>
 * 証明書パス処理中の例外を表す AdESGeneralException のサブクラス。
 * </P> 
 */
public class AdESCertPathException extends AdESGeneralException {
    /**
     * use serialVersionUID for interoperability.
     */
    private static final long serialVersionUID = 20090904200500L;

    /**
     * コンストラクタ
     * @param   sErrMsg 署名処理中の例外を示す汎用例外を表す文字列
     */
    public AdESCertPathException(
        String sErrMsg
    ) {
        super(sErrMsg);
    }
}
