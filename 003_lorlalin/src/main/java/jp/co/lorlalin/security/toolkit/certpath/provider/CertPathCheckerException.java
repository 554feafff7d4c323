/*
 * Checked security exception carrying a cause and the position of the failing certificate in a
 * list, where -1 means no position is known; the message is always the cause's message, or null
 * without a cause.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.GeneralSecurityException;

public class CertPathCheckerException extends GeneralSecurityException {

    private final Throwable fCause;
    private final int fIndex;

    public CertPathCheckerException() {
        fCause = null;
        fIndex = -1;
    }

    public CertPathCheckerException(Throwable cause) {
        fCause = cause;
        fIndex = -1;
    }

    public CertPathCheckerException(Throwable cause, int index) {
        fCause = cause;
        // Only -1 and above are accepted, e.g. 0 marks the first certificate of the checked list.
        if (index < -1) {
            throw new IllegalArgumentException("Index must be equal to or greater than -1");
        }
        fIndex = index;
    }

    public String getMessage() {
        if (fCause != null) {
            return fCause.getMessage();
        }
        return null;
    }

    public int getIndex() {
        return fIndex;
    }

    public Throwable getCause() {
        return fCause;
    }

}
