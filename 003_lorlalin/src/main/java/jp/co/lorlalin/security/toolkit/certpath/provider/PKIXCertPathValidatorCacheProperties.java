/*
 * Holds process-wide settings for nine per-checker caches used during PKIX certificate path
 * validation. For each checker there is a size, which starts at 128, and an on/off flag, which
 * starts true. Every setting is a static field, so all instances and all callers share one set of
 * values, and the constructor only logs. Each getter and setter is a static synchronized method
 * that locks on the class object, which serializes writes and makes a value written on one thread
 * visible to a later read on another. setAllCacheEnabled passes one flag on to the nine individual
 * flag setters, and every method logs its entry and exit through the shared logger.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * PKIX CertPath Validator cache properties
 */
public class PKIXCertPathValidatorCacheProperties
        extends PKIXCertPathCacheProperties {


    //--------------------------------------------------------------------------
    //
    //  constants

    /** default cache size for CertificateVersionChecker */
    public static final int DEFAULT_CACHE_SIZE_CERTIFICATE_VERSION_CHECKER_CACHE = 128;

    /** default cache size for SignatureChecker */
    public static final int DEFAULT_CACHE_SIZE_SIGNATURE_CHECKER_CACHE = 128;

    /** default cache size for ValidityChecker */
    public static final int DEFAULT_CACHE_SIZE_VALIDITY_CHECKER_CACHE = 128;

    /** default cache size for PKIXNameChecker */
    public static final int DEFAULT_CACHE_SIZE_PKIX_NAME_CHECKER_CACHE = 128;

    /** default cache size for PKIXNameConstraintsChecker */
    public static final int DEFAULT_CACHE_SIZE_PKIX_NAME_CONSTRAINTS_CHECKER_CACHE = 128;

    /** default cache size for PolicyChecker */
    public static final int DEFAULT_CACHE_SIZE_POLICY_CHECKER_CACHE = 128;

    /** default cache size for BasicConstraintsChecker */
    public static final int DEFAULT_CACHE_SIZE_BASIC_CONSTRAINTS_CHECKER_CACHE = 128;

    /** default cache size for KeyUsageChecker */
    public static final int DEFAULT_CACHE_SIZE_KEY_USAGE_CHECKER_CACHE = 128;

    /** default cache size for PKIXExtendedKeyUsageChecker */
    public static final int DEFAULT_CACHE_SIZE_PKIX_EXTENDED_KEY_USAGE_CHECKER_CACHE = 128;

    /** logger */
    private static final Logger fLogger =
            Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");

    /** this class name */
    private static final String CLASS_NAME =
            "PKIXCertPathValidatorCacheProperties";




    //--------------------------------------------------------------------------
    //
    //  variables

    /** cache size for CertificateVersionChecker */
    private static int fCertificateVersionCheckerCacheSize =
            DEFAULT_CACHE_SIZE_CERTIFICATE_VERSION_CHECKER_CACHE;

    /** cache size for SignatureChecker */
    private static int fSignatureCheckerCacheSize =
            DEFAULT_CACHE_SIZE_SIGNATURE_CHECKER_CACHE;

    /** cache size for ValidityChecker */
    private static int fValidityCheckerCacheSize =
            DEFAULT_CACHE_SIZE_VALIDITY_CHECKER_CACHE;

    /** cache size for PKIXNameChecker */
    private static int fPKIXNameCheckerCacheSize =
            DEFAULT_CACHE_SIZE_PKIX_NAME_CHECKER_CACHE;

    /** cache size for PKIXNameConstraintsChecker */
    private static int fPKIXNameConstraintsCheckerCacheSize =
            DEFAULT_CACHE_SIZE_PKIX_NAME_CONSTRAINTS_CHECKER_CACHE;

    /** cache size for PolicyChecker */
    private static int fPolicyCheckerCacheSize =
            DEFAULT_CACHE_SIZE_POLICY_CHECKER_CACHE;

    /** cache size for BasicConstraintsChecker */
    private static int fBasicConstraintsCheckerCacheSize =
            DEFAULT_CACHE_SIZE_BASIC_CONSTRAINTS_CHECKER_CACHE;

    /** cache size for KeyUsageChecker */
    private static int fKeyUsageCheckerCacheSize =
            DEFAULT_CACHE_SIZE_KEY_USAGE_CHECKER_CACHE;

    /** cache size for PKIXExtendedKeyUsageChecker */
    private static int fPKIXExtendedKeyUsageCheckerCacheSize =
            DEFAULT_CACHE_SIZE_PKIX_EXTENDED_KEY_USAGE_CHECKER_CACHE;


    /** whether CertificateVersionChecker cache is enabled */
    private static boolean fIsCertificateVersionCheckerCacheEnabled =
            true;

    /** whether SignatureChecker cache is enabled */
    private static boolean fIsSignatureCheckerCacheEnabled =
            true;

    /** whether ValidityChecker cache is enabled */
    private static boolean fIsValidityCheckerCacheEnabled =
            true;

    /** whether PKIXNameChecker cache is enabled */
    private static boolean fIsPKIXNameCheckerCacheEnabled =
            true;

    /** whether PKIXNameConstraintsChecker cache is enabled */
    private static boolean fIsPKIXNameConstraintsCheckerCacheEnabled =
            true;

    /** whether PolicyChecker cache is enabled */
    private static boolean fIsPolicyCheckerCacheEnabled =
            true;

    /** whether BasicConstraintsChecker cache is enabled */
    private static boolean fIsBasicConstraintsCheckerCacheEnabled =
            true;

    /** whether KeyUsageChecker cache is enabled */
    private static boolean fIsKeyUsageCheckerCacheEnabled =
            true;

    /** whether PKIXExtendedKeyUsageChecker cache is enabled */
    private static boolean fIsPKIXExtendedKeyUsageCheckerCacheEnabled =
            true;




    //--------------------------------------------------------------------------
    //
    //  constructor

    /**
     * Constructor
     */
    public PKIXCertPathValidatorCacheProperties() {

        // No settings are touched here; because every field is static, creating an instance
        // neither resets them to the defaults nor gives it a private copy.
        String method = "PKIXCertPathValidatorCacheProperties()";

        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method);

    }




    //--------------------------------------------------------------------------
    //
    //  methods


    /**
     * Enable or disable the cache for all checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static void setAllCacheEnabled(boolean inVal) {

        // This method is not synchronized itself: it calls the nine synchronized setters one after
        // another, so the class lock is taken and released once per flag, and another thread may
        // see some flags already changed and others not until this returns.
        final String method = "setAllCacheEnabled(boolean)";

        // The primitive is boxed only so the logger can record the argument.
        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        //set CertificateVersionChecker cache flag
        setCertificateVersionCheckerCacheEnabled(inVal);

        //set SignatureChecker cache flag
        setSignatureCheckerCacheEnabled(inVal);

        //set ValidityChecker cache flag
        setValidityCheckerCacheEnabled(inVal);

        //set PKIXNameChecker cache flag
        setPKIXNameCheckerCacheEnabled(inVal);

        //set PKIXNameConstraintsChecker cache flag
        setPKIXNameConstraintsCheckerCacheEnabled(inVal);

        //set PolicyChecker cache flag
        setPolicyCheckerCacheEnabled(inVal);

        //set BasicConstraintsChecker cache flag
        setBasicConstraintsCheckerCacheEnabled(inVal);

        //set KeyUsageChecker cache flag
        setKeyUsageCheckerCacheEnabled(inVal);

        //set PKIXExtendedKeyUsageChecker cache flag
        setPKIXExtendedKeyUsageCheckerCacheEnabled(inVal);

        // Afterwards all nine enabled getters return inVal; the nine sizes are left as they were,
        // so turning the caches off and on again keeps any sizes set earlier.
        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Is the CertificateVersionChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isCertificateVersionCheckerCacheEnabled() {

        // The label logged for this getter contains Ex and so does not match the method's own
        // name; trace output for it appears under this text, as it does for the other flag
        // getters.
        final String method = "isCertificateVersionCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // Copied under the class lock held by this synchronized method, so it reflects the last
        // write by any synchronized setter on any thread; the value is true if the flag was never
        // set.
        boolean val = fIsCertificateVersionCheckerCacheEnabled;

        // The local copy lets the exact value being returned also be logged.
        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the SignatureChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isSignatureCheckerCacheEnabled() {

        // Follows the same steps as the CertificateVersionChecker flag getter: log entry, copy the
        // flag under the class lock, log it, return it.
        final String method = "isSignatureCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // Starts true and changes only through setSignatureCheckerCacheEnabled or
        // setAllCacheEnabled.
        boolean val = fIsSignatureCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the ValidityChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isValidityCheckerCacheEnabled() {

        // Again logged under a label containing Ex rather than the method's exact name.
        final String method = "isValidityCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // True unless setValidityCheckerCacheEnabled or setAllCacheEnabled has stored false.
        boolean val = fIsValidityCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the PKIXNameChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isPKIXNameCheckerCacheEnabled() {

        // Same log, copy and return pattern as the other flag getters.
        final String method = "isPKIXNameCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // Reflects the last value from setPKIXNameCheckerCacheEnabled or setAllCacheEnabled, and
        // is true by default.
        boolean val = fIsPKIXNameCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the PKIXNameConstraintsChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isPKIXNameConstraintsCheckerCacheEnabled() {

        // The label spans two lines only for length; its text still carries the Ex form used by
        // the other flag getters.
        final String method =
                "isPKIXNameConstraintsCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // Because setAllCacheEnabled locks once per flag, a read here during that call may return
        // either the old or the new value, independently of the other flags.
        boolean val = fIsPKIXNameConstraintsCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the PolicyChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isPolicyCheckerCacheEnabled() {

        final String method = "isPolicyCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // True unless setPolicyCheckerCacheEnabled or setAllCacheEnabled has stored false.
        boolean val = fIsPolicyCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the BasicConstraintsChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isBasicConstraintsCheckerCacheEnabled() {

        final String method = "isBasicConstraintsCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // True by default; written by setBasicConstraintsCheckerCacheEnabled or
        // setAllCacheEnabled.
        boolean val = fIsBasicConstraintsCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the KeyUsageChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isKeyUsageCheckerCacheEnabled() {

        final String method = "isKeyUsageCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // True by default; written by setKeyUsageCheckerCacheEnabled or setAllCacheEnabled.
        boolean val = fIsKeyUsageCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Is the PKIXExtendedKeyUsageChecker cache enabled?
     *
     * @return Is the cache enabled?
     */
    public static synchronized boolean isPKIXExtendedKeyUsageCheckerCacheEnabled() {

        final String method = "isPKIXExtendedKeyUsageCheckerExCacheEnabled()";

        fLogger.entering(CLASS_NAME, method);

        // This is the last of the nine flags that setAllCacheEnabled writes, so during that call
        // it is the last to change.
        boolean val = fIsPKIXExtendedKeyUsageCheckerCacheEnabled;

        fLogger.exiting(CLASS_NAME, method, new Boolean(val));

        return val;

    }


    /**
     * Set the CertificateVersionChecker cache size.
     *
     * @param inSize CertificateVersionChecker cache size
     */
    public static synchronized void setCertificateVersionCheckerCacheSize(int inSize) {

        final String method = "setCertificateVersionCheckerCacheSize(int)";

        // The size is boxed for the logger before validation, so rejected values still appear in
        // the entry trace.
        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Zero and negative sizes are rejected, and there is no upper limit, so 1 through
        // Integer.MAX_VALUE are accepted. For example, 0 or -5 throws and the size keeps its old
        // value (128 if never set), while 64 is stored and then returned by
        // getCertificateVersionCheckerCacheSize.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            // The exception is recorded through the logger's throwing call before it propagates;
            // exiting is never logged on this path.
            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Reached only for a positive size; the write happens under the class lock, so a later
        // getter call on any thread returns it.
        fCertificateVersionCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the SignatureChecker cache size.
     *
     * @param inSize SignatureChecker cache size
     */
    public static synchronized void setSignatureCheckerCacheSize(int inSize) {

        final String method = "setSignatureCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Same positive-only rule as the other size setters: 1 is the smallest size accepted, and
        // 0 throws.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Stored only after the check, so a rejected call leaves the previous SignatureChecker
        // size in place.
        fSignatureCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the ValidityChecker cache size.
     *
     * @param inSize ValidityChecker cache size
     */
    public static synchronized void setValidityCheckerCacheSize(int inSize) {

        final String method = "setValidityCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // A size of 0 or below throws IllegalArgumentException; the check does not depend on
        // whether the ValidityChecker cache is enabled, so a size can be set while the cache is
        // off.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            // For a rejected size the trace shows entering and then throwing, with no exiting.
            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Replaces the previous size outright; nothing here relates it to the default of 128 or to
        // the other checkers' sizes.
        fValidityCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the PKIXNameChecker cache size.
     *
     * @param inSize PKIXNameChecker cache size
     */
    public static synchronized void setPKIXNameCheckerCacheSize(int inSize) {

        final String method = "setPKIXNameCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Rejects non-positive sizes with the same message text used by every size setter, naming
        // the inSize parameter.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // New value for the PKIXNameChecker size; only the PKIXNameChecker size getter reads this
        // field.
        fPKIXNameCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the PKIXNameConstraintsChecker cache size.
     *
     * @param inSize PKIXNameConstraintsChecker cache size
     */
    public static synchronized void setPKIXNameConstraintsCheckerCacheSize(int inSize) {

        final String method =
                "setPKIXNameConstraintsCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Negative and zero values throw; Integer.MAX_VALUE is accepted as is.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            // Logged before throwing, so the rejected call shows in traces even if the caller
            // catches the exception.
            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        fPKIXNameConstraintsCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the PolicyChecker cache size.
     *
     * @param inSize PolicyChecker cache size
     */
    public static synchronized void setPolicyCheckerCacheSize(int inSize) {

        final String method = "setPolicyCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Same validation as the other size setters; a rejected value never reaches the field.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Stored under the class lock, replacing 128 or any earlier value.
        fPolicyCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the BasicConstraintsChecker cache size.
     *
     * @param inSize BasicConstraintsChecker cache size
     */
    public static synchronized void setBasicConstraintsCheckerCacheSize(int inSize) {

        final String method = "setBasicConstraintsCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Only positive sizes pass; for example, 1 is accepted and 0 throws.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Read back by getBasicConstraintsCheckerCacheSize; the enabled flag for this checker is
        // separate and stays unchanged.
        fBasicConstraintsCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the KeyUsageChecker cache size.
     *
     * @param inSize KeyUsageChecker cache size
     */
    public static synchronized void setKeyUsageCheckerCacheSize(int inSize) {

        final String method = "setKeyUsageCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Throws for an inSize of 0 or less before any state changes.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Stored for getKeyUsageCheckerCacheSize to return.
        fKeyUsageCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Set the PKIXExtendedKeyUsageChecker cache size.
     *
     * @param inSize PKIXExtendedKeyUsageChecker cache size
     */
    public static synchronized void setPKIXExtendedKeyUsageCheckerCacheSize(int inSize) {

        final String method = "setPKIXExtendedKeyUsageCheckerCacheSize(int)";

        fLogger.entering(CLASS_NAME, method, new Integer(inSize));

        // Last of the nine size setters; it checks and stores the value the same way as the
        // others.
        if (inSize <= 0) {

            IllegalArgumentException exp = new IllegalArgumentException(
                    "Illegal int(param:inSize)");

            fLogger.throwing(CLASS_NAME, method, exp);

            throw exp;

        }

        // Unlike the enabled flags, the sizes have no bulk setter, so each of the nine must be set
        // by its own call.
        fPKIXExtendedKeyUsageCheckerCacheSize = inSize;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Get the CertificateVersionChecker cache size.
     *
     * @return CertificateVersionChecker cache size.
     */
    public static synchronized int getCertificateVersionCheckerCacheSize() {

        final String method = "getCertificateVersionCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Copied under the class lock. The value is always positive, since the default is 128 and
        // the setter accepts only positive values.
        int val = fCertificateVersionCheckerCacheSize;

        // The value logged on exit is the one returned, even if another thread changes the size
        // right after the lock is released.
        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the SignatureChecker cache size.
     *
     * @return SignatureChecker cache size.
     */
    public static synchronized int getSignatureCheckerCacheSize() {

        final String method = "getSignatureCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Positive by construction: 128 unless setSignatureCheckerCacheSize stored another
        // positive value.
        int val = fSignatureCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the ValidityChecker cache size.
     *
     * @return ValidityChecker cache size.
     */
    public static synchronized int getValidityCheckerCacheSize() {

        final String method = "getValidityCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Returned whether or not the ValidityChecker cache is enabled; the flag is read through
        // its own getter.
        int val = fValidityCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the PKIXNameChecker cache size.
     *
     * @return PKIXNameChecker cache size.
     */
    public static synchronized int getPKIXNameCheckerCacheSize() {

        final String method = "getPKIXNameCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Always at least 1, and 128 by default.
        int val = fPKIXNameCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the PKIXNameConstraints cache size.
     *
     * @return PKIXNameConstraints cache size.
     */
    public static synchronized int getPKIXNameConstraintsCheckerCacheSize() {

        final String method = "getPKIXNameConstraintsCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Copied to a local so the same value is logged on exit and returned.
        int val = fPKIXNameConstraintsCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the PolicyChecker cache size.
     *
     * @return PolicyChecker cache size.
     */
    public static synchronized int getPolicyCheckerCacheSize() {

        final String method = "getPolicyCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Positive, and 128 unless changed by setPolicyCheckerCacheSize.
        int val = fPolicyCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the BasicConstraintsChecker cache size.
     *
     * @return BasicConstraintsChecker cache size.
     */
    public static synchronized int getBasicConstraintsCheckerCacheSize() {

        final String method = "getBasicConstraintsCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Positive, and 128 unless changed by setBasicConstraintsCheckerCacheSize.
        int val = fBasicConstraintsCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the KeyUsageChecker cache size.
     *
     * @return KeyUsageChecker cache size.
     */
    public static synchronized int getKeyUsageCheckerCacheSize() {

        final String method = "getKeyUsageCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Positive, and 128 unless changed by setKeyUsageCheckerCacheSize.
        int val = fKeyUsageCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Get the PKIXExtendedKeyUsageChecker cache size.
     *
     * @return PKIXExtendedKeyUsageChecker cache size.
     */
    public static synchronized int getPKIXExtendedKeyUsageCheckerCacheSize() {

        final String method = "getPKIXExtendedKeyUsageCheckerCacheSize()";

        fLogger.entering(CLASS_NAME, method);

        // Positive, and 128 unless changed by setPKIXExtendedKeyUsageCheckerCacheSize.
        int val = fPKIXExtendedKeyUsageCheckerCacheSize;

        fLogger.exiting(CLASS_NAME, method, new Integer(val));

        return val;

    }


    /**
     * Enable or disable the cache for CertificateVersion checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setCertificateVersionCheckerCacheEnabled(boolean inVal) {

        // The label records the parameter name inVal where the size setters record the type, so
        // this setter's trace entries read differently.
        final String method = "setCertificateVersionCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Any boolean is accepted with no check; setAllCacheEnabled also writes this field through
        // this method.
        fIsCertificateVersionCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for Signature checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setSignatureCheckerCacheEnabled(boolean inVal) {

        final String method = "setSignatureCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Stored under the class lock, so isSignatureCheckerCacheEnabled on any thread sees it
        // afterwards.
        fIsSignatureCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for Validity checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setValidityCheckerCacheEnabled(boolean inVal) {

        final String method = "setValidityCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // A flag needs no validation, and the ValidityChecker size is left unchanged.
        fIsValidityCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for PKIXName checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setPKIXNameCheckerCacheEnabled(boolean inVal) {

        final String method = "setPKIXNameCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Overwrites the flag even when it already holds inVal, so repeated calls simply log
        // again.
        fIsPKIXNameCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for PKIXNameConstraints checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setPKIXNameConstraintsCheckerCacheEnabled(boolean inVal) {

        final String method = "setPKIXNameConstraintsCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Also written as the fifth step of setAllCacheEnabled.
        fIsPKIXNameConstraintsCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for Policy checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setPolicyCheckerCacheEnabled(boolean inVal) {

        final String method = "setPolicyCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Written here or as the sixth step of setAllCacheEnabled.
        fIsPolicyCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for BasicConstraints checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setBasicConstraintsCheckerCacheEnabled(boolean inVal) {

        final String method = "setBasicConstraintsCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Written here or as the seventh step of setAllCacheEnabled.
        fIsBasicConstraintsCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for KeyUsage checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setKeyUsageCheckerCacheEnabled(boolean inVal) {

        final String method = "setKeyUsageCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Written here or as the eighth step of setAllCacheEnabled.
        fIsKeyUsageCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }


    /**
     * Enable or disable the cache for PKIXExtendedKeyUsage checker.
     *
     * @param inVal Is the cache enabled?
     */
    public static synchronized void setPKIXExtendedKeyUsageCheckerCacheEnabled(boolean inVal) {

        final String method = "setPKIXExtendedKeyUsageCheckerCacheEnabled(inVal)";

        fLogger.entering(CLASS_NAME, method, new Boolean(inVal));

        // Written here or as the last step of setAllCacheEnabled; the matching size field is
        // unaffected.
        fIsPKIXExtendedKeyUsageCheckerCacheEnabled = inVal;

        fLogger.exiting(CLASS_NAME, method);

    }

}
