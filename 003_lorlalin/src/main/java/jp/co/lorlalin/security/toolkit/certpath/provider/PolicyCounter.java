/*
 * Holds a non-negative counter for policy checking that can only move downward: set lowers it to a
 * smaller value and ignores larger ones, decrease steps it down by one and stops at zero, and
 * isZero reports when it has run out.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PolicyCounter implements Cloneable {

    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "PolicyCounter";

    /**
     * Never negative, because the constructor and set reject negatives and decrease stops at zero.
     */
    private int fCounter;

    public PolicyCounter(int inValue) {
        String method = "PolicyCounter(int)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Integer(inValue));

        if (inValue < 0) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid value");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        fCounter = inValue;

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    public void set(int inValue) {
        String method = "set(int)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Integer(inValue));

        if (inValue < 0) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid value");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        // the counter is only ever lowered
        if (inValue < fCounter) {
            fCounter = inValue;
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    public void decrease() {
        String method = "decrease()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        // Example: a counter of 5 becomes 3 after set(3), set(7) leaves it at 3, and three
        // decrease calls bring it to 0, after which further calls change nothing.
        if (fCounter > 0) {
            fCounter--;
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    public boolean isZero() {
        String method = "isZero()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        if (fCounter == 0) {
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(true));
            return true;
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
        return false;
    }

    public Object clone() {
        try {
            // A shallow copy is enough because the only state is the int counter, so each copy
            // counts down on its own.
            Object objectClone = super.clone();
            return objectClone;
        }
        catch (CloneNotSupportedException ex) {
            throw new InternalError(ex.toString());
        }
    }
}
