/*
 * Holds the inputs for certification path policy checking: the path length, the policy mapping
 * inhibit, explicit policy and any-policy inhibit flags, whether policy qualifiers are rejected,
 * and the user-initial-policy-set, with each setter and getter logging its entry and exit. The
 * policy set starts as the single any-policy OID, and the constructor and setUserInitialPolicySet
 * keep fIsPoliciesAnyPolicy in step with it, so callers can test for any-policy without scanning
 * the set. setLengthOfCertPath must be called with a positive value before getLengthOfCertPath,
 * which throws until then. clone gives each copy its own policy set.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PolicyCheckerParameters implements Cloneable {

    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "PolicyCheckerParameters";

    /**
     * Zero marks the length as not yet set; setLengthOfCertPath only stores values of 1 or more,
     * so once set the value stays positive.
     */
    private int fLengthOfCertPath = 0;
    private boolean fPolicyMappingInhibit = false;
    private boolean fExplicitPolicy = false;
    private boolean fAnyPolicyInhibit = false;
    private boolean fPolicyQualifiersRejected = false;
    /**
     * Set of policy OID strings that never mixes the any-policy OID with specific OIDs, because
     * setUserInitialPolicySet rejects that mix before storing anything.
     */
    private Set fPolicies = null;
    /**
     * True exactly when fPolicies holds only the any-policy OID; starts true to match the default
     * set built by the constructor.
     */
    private boolean fIsPoliciesAnyPolicy = true;

    public PolicyCheckerParameters() {
        String method = "PolicyCheckerParameters()";
        fLogger.entering(CLASS_NAME, method);

        // set default value to user-initial-policy-set is {any-policy}
        fPolicies = new HashSet();
        // setUserInitialPolicySet compares against this same literal to detect any-policy, so the
        // two strings must stay identical.
        fPolicies.add("2.5.29.32.0");

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'setLengthOfCertPath' is setter of the length of the certification path.
     * 
     * @param inLengthOfCertPath an value of the length of the certification path.
     * 
     * @throws IllegalArgumentException if 'inLengthOfCertPath' is not positive.
     */
    public void setLengthOfCertPath(int inLengthOfCertPath) {
        String method = "setLengthOfCertPath(int)";
        fLogger.entering(CLASS_NAME, method, new Integer(inLengthOfCertPath));

        // Zero and negatives are both rejected, which keeps zero free to mean unset for
        // getLengthOfCertPath.
        if (inLengthOfCertPath <= 0) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid length of CertPath");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        fLengthOfCertPath = inLengthOfCertPath;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'setPolicyMappingInhibit' is setter of the value of the policy mapping inhibit state.
     * 
     * @param inPolicyMappingInhibit a boolean of the value of the policy mapping inhibit state.
     */
    public void setPolicyMappingInhibit(boolean inPolicyMappingInhibit) {
        String method = "setPolicyMappingInhibit(boolean)";
        fLogger.entering(CLASS_NAME, method, new Boolean(inPolicyMappingInhibit));

        fPolicyMappingInhibit = inPolicyMappingInhibit;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'setExplicitPolicy' is setter of the value of the explicit policy state.
     * 
     * @param inExplicitPolicy a boolean of the value of the explicit policy state.
     */
    public void setExplicitPolicy(boolean inExplicitPolicy) {
        String method = "setExplicitPolicy(boolean)";
        fLogger.entering(CLASS_NAME, method, new Boolean(inExplicitPolicy));

        fExplicitPolicy = inExplicitPolicy;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'setAnyPolicyInhibit' is setter of the value of the any policy inhibit state.
     * 
     * @param inAnyPolicyInhibit a boolean of the value of the any policy inhibit state.
     */
    public void setAnyPolicyInhibit(boolean inAnyPolicyInhibit) {
        String method = "setAnyPolicyInhibit(boolean)";
        fLogger.entering(CLASS_NAME, method, new Boolean(inAnyPolicyInhibit));

        fAnyPolicyInhibit = inAnyPolicyInhibit;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'setPolicyQualifiersRejected' is setter of the value of the policy qualifiers rejected.
     * 
     * @param inPolicyQualifiersRejected a boolean of the value of the policy qualifiers rejected.
     */
    public void setPolicyQualifiersRejected(boolean inPolicyQualifiersRejected) {
        String method = "setPolicyQualifiersRejected(boolean)";
        fLogger.entering(CLASS_NAME, method, new Boolean(inPolicyQualifiersRejected));

        fPolicyQualifiersRejected = inPolicyQualifiersRejected;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'setUserInitialPolicySet' is setter of the user-initial-policy-set.
     * 
     * @param inPolicies a set of the the user-initial-policy-set.
     * 
     * @throws NullPointerException     if 'inPolicies' is null.
     * 
     * @throws IllegalArgumentException if 'inPolicies' contains a non-string element or both specific policy and 'any policy'.
     */
    public void setUserInitialPolicySet(Set inPolicies) {
        String method = "setUserInitialPolicySet(Set)";
        fLogger.entering(CLASS_NAME, method, inPolicies);

        // These record which kinds of OID appear in the input; both being true is the rejected
        // mix.
        boolean isSpecific = false;
        boolean isAny = false;

        if (inPolicies == null) {
            NullPointerException ex = new NullPointerException("Null user-initial-policy-set");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // An empty input resets to the default {any-policy}; if the flag is already true, the
        // current set is kept, because it then holds only the any-policy OID.
        if (inPolicies.isEmpty()) {
            if (!fIsPoliciesAnyPolicy) {
                fPolicies = new HashSet();
                fPolicies.add("2.5.29.32.0");
                fIsPoliciesAnyPolicy = true;
            }
        }
        else {
            // Every element is checked before anything is stored, so a non-string element or a
            // forbidden mix throws and leaves the previous set and flag untouched.
            Iterator iterator = inPolicies.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (!(object instanceof String)) {
                    IllegalArgumentException ex = new IllegalArgumentException(
                            "Invalid user-initial-policy-set (not string)");
                    fLogger.throwing(CLASS_NAME, method, ex);
                    throw ex;
                }
                String string = (String)object;
                if (string.equals("2.5.29.32.0")) {
                    isAny = true;
                }
                else {
                    isSpecific = true;
                }
            }
            // Example: {1.2.3} sets only isSpecific and is stored with the flag false,
            // {2.5.29.32.0} is stored with the flag true, and the two together reach this throw.
            if (isSpecific && isAny) {
                IllegalArgumentException ex = new IllegalArgumentException("Invalid user-initial-policy-set "
                        + "(exist specific and any)");
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
            }
            // Copies into a fresh HashSet rather than keeping the caller's set, so later changes
            // to inPolicies do not reach this object.
            fPolicies = new HashSet();
            fPolicies.addAll(inPolicies);
            fIsPoliciesAnyPolicy = isAny;
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Method 'getLengthOfCertPath' is getter of the length of the certification path.
     * 
     * @return an value of the length of the certification path.
     * 
     * @throws IllegalStateException if the length of the certification is not positive.
     */
    public int getLengthOfCertPath() {
        String method = "getLengthOfCertPath()";
        fLogger.entering(CLASS_NAME, method);

        // Throws until setLengthOfCertPath has been called, because only that setter moves the
        // field away from zero.
        if (fLengthOfCertPath <= 0) {
            IllegalStateException ex = new IllegalStateException("Not set length of CertPath");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        fLogger.exiting(CLASS_NAME, method, new Integer(fLengthOfCertPath));
        return fLengthOfCertPath;
    }

    /**
     * Method 'isPolicyMappingInhibit' is getter of the value of the policy mapping inhibit state.
     * 
     * @return the value returns true if policy mapping inhibit is asserted.
     *         returns false otherwise.
     */
    public boolean isPolicyMappingInhibit() {
        String method = "isPolicyMappingInhibit()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, new Boolean(fPolicyMappingInhibit));
        return fPolicyMappingInhibit;
    }

    /**
     * Method 'isExplicitPolicy' is getter of the value of the explicit policy state.
     * 
     * @return the value returns true if explicit policy is asserted.
     *         returns false otherwise.
     */
    public boolean isExplicitPolicy() {
        String method = "isExplicitPolicy()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, new Boolean(fExplicitPolicy));
        return fExplicitPolicy;
    }

    /**
     * Method 'isAnyPolicyInhibit' is getter of the value of the any policy inhibit state.
     * 
     * @return the value returns true if any policy inhibit is asserted.
     *         returns false otherwise.
     */
    public boolean isAnyPolicyInhibit() {
        String method = "isAnyPolicyInhibit()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, new Boolean(fAnyPolicyInhibit));
        return fAnyPolicyInhibit;
    }

    /**
     * Method 'isPolicyQualifiersRejected' is getter of the value of the policy qualifiers rejected.
     * 
     * @return the value returns true if policy qualifiers rejected is asserted.
     *         returns false otherwise.
     */
    public boolean isPolicyQualifiersRejected() {
        String method = "isPolicyQualifiersRejected()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, new Boolean(fPolicyQualifiersRejected));
        return fPolicyQualifiersRejected;
    }

    /**
     * Method 'getUserInitialPolicySet' is getter of the user-initial-policy-set.
     * 
     * @return a set of user-initial-policy-set.
     */
    public Set getUserInitialPolicySet() {
        String method = "getUserInitialPolicySet()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, fPolicies);
        // Returns the held set itself rather than a copy; clone is what yields an independent set.
        return fPolicies;
    }

    /**
     * Reports the flag kept by the constructor and setUserInitialPolicySet, which is true only
     * when the set holds nothing but the any-policy OID.
     */
    public boolean isUserInitialPolicySetAnyPolicy() {
        String method = "isUserInitialPolicySetAnyPolicy()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method, new Boolean(fIsPoliciesAnyPolicy));
        return fIsPoliciesAnyPolicy;
    }

    /**
     * Method 'clone' returns a copy of this object with its own copy of the policy set.
     * 
     * @return a copy of this object.
     */
    public Object clone() {
        try {
            // super.clone copies the length and boolean fields directly; the policy set is the
            // only object that the copies would otherwise share.
            Object objectClone = super.clone();
            PolicyCheckerParameters policyCheckerParameters = (PolicyCheckerParameters)objectClone;
            if (fPolicies != null) {
                // Builds a new HashSet from the current elements, so changes made through
                // getUserInitialPolicySet on one copy do not show in the other.
                policyCheckerParameters.fPolicies = new HashSet(fPolicies);
            }
            return objectClone;
        }
        catch (CloneNotSupportedException ex) {
            // Cannot occur because the class implements Cloneable; it is rethrown as an
            // InternalError so that clone need not declare a checked exception.
            throw new InternalError(ex.toString());
        }
    }
}
