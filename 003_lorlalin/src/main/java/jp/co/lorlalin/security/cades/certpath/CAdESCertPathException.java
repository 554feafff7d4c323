/*
 * Exception type for failures in building or validating certificate paths; its single constructor
 * only hands the error message to CAdESGeneralException.
 */
package jp.co.lorlalin.security.cades.certpath;

import jp.co.lorlalin.security.cades.CAdESGeneralException;

/**
 * 電子証明書のパス構築・パス検証に関する規定された例外です。
 */
public class CAdESCertPathException extends CAdESGeneralException {

    /** serialVersionUID */
    private static final long serialVersionUID = -20070619132754L;

    /**
     * コンストラクター
     * @param sErrMsg エラーメッセージ。
     */
    public CAdESCertPathException(final String sErrMsg) {
        super(sErrMsg);
    }

}
