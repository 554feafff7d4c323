/*
 * Checked exception thrown while verifying Document Time Stamps, for example when a token names a
 * hash algorithm the DTS stage cannot compute. It only forwards the message and cause to
 * PAdESVerifyException.
 */
package jp.co.lorlalin.security.pades.verifycore;

import jp.co.lorlalin.security.pades.verify.PAdESVerifyException;

/**
 * DocumentTimeStamp の検証中に発生した例外を表します。
 * 
 * 
 */
public class PAdESDTSVerifyException extends PAdESVerifyException {
    private static final long serialVersionUID = 20110825172200000L;

    
    public PAdESDTSVerifyException(String message) {
                super(message);
            }

    public PAdESDTSVerifyException(String message, Throwable cause) {
        super(message, cause);
    }

    public PAdESDTSVerifyException(Throwable cause) {
        super(cause);
        }

    
}
