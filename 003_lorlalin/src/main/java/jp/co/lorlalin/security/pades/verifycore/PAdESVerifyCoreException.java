/*
 * Checked exception for failures inside the core verification steps, such as the certificate
 * self-sign and self-issued checks in PAdESCoreUtil, which wrap the underlying exception as its
 * cause.
 */
package jp.co.lorlalin.security.pades.verifycore;

import jp.co.lorlalin.security.pades.verify.PAdESVerifyException;

/**
 * 検証のコア処理で発生した例外を表します。<BR>
 * 
 * 
 */
public class PAdESVerifyCoreException extends PAdESVerifyException {

    private static final long serialVersionUID = 20110825102200000L;

    public PAdESVerifyCoreException(String message) {
        super(message);
    }

    public PAdESVerifyCoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public PAdESVerifyCoreException(Throwable cause) {
        super(cause);
    }

}
