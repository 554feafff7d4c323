/*
 * Turns an X509PolicyMappings extension into a lookup from each issuer-domain policy OID to the
 * set of subject-domain policy OIDs it maps to. Any mapping that uses anyPolicy on either side is
 * rejected. Issuer OIDs are kept in a list in order of first appearance, so callers can walk them
 * by index: size gives the count, getIssuerPolicy gives the OID at an index, and
 * getSubjectPolicies gives that OID's mapped set.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyMapping;
import jp.co.lorlalin.security.toolkit.x509.X509PolicyMappings;

public class PolicyMappings {

    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "PolicyMappings";

    /**
     * Distinct issuer OIDs in first-seen order; each one is also a key of fPolicyMappings, so the
     * list and the table always have the same size.
     */
    private ArrayList fIssuerPolicies;
    /**
     * Maps each issuer OID string to a HashSet of subject OID strings.
     */
    private Hashtable fPolicyMappings;

    public PolicyMappings(X509PolicyMappings inPolicyMappings) {
        String method = "PolicyMappings(X509PolicyMappings)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inPolicyMappings);

        if (inPolicyMappings == null) {
            NullPointerException ex = new NullPointerException("Null X509PolicyMappings");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        fIssuerPolicies = new ArrayList();
        fPolicyMappings = new Hashtable();

        int size = inPolicyMappings.size();
        for (int index = 0; index < size; index++) {
            X509PolicyMapping policyMapping = inPolicyMappings.getPolicyMapping(index);

            // Both sides are checked before this mapping is added; if a later mapping throws, the
            // constructor fails, so the partly filled object is never handed out.
            if (policyMapping.getIssuerDomainPolicy().isAnyPolicy()) {
                IllegalArgumentException ex = new IllegalArgumentException("PolicyMapping is used anyPolicy");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
            String issuerPolicy = policyMapping.getIssuerDomainPolicy().getOIDString();

            if (policyMapping.getSubjectDomainPolicy().isAnyPolicy()) {
                IllegalArgumentException ex = new IllegalArgumentException("PolicyMapping is used anyPolicy");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
                throw ex;
            }
            String subjectPolicy = policyMapping.getSubjectDomainPolicy().getOIDString();

            // Example: mappings A to B, A to C and D to E give the list [A, D], with A mapped to
            // {B, C} and D mapped to {E}; a repeated A to B adds nothing, because the subjects are
            // held in a set.
            if (fPolicyMappings.containsKey(issuerPolicy)) {
                HashSet subjectPolicies = (HashSet)fPolicyMappings.get(issuerPolicy);
                subjectPolicies.add(subjectPolicy);
            }
            else {
                HashSet subjectPolicies = new HashSet();
                subjectPolicies.add(subjectPolicy);
                fPolicyMappings.put(issuerPolicy, subjectPolicies);
                fIssuerPolicies.add(issuerPolicy);
            }
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    public String getIssuerPolicy(int inIndex) {
        String issuerPolicy = null;

        String method = "getIssuerPolicy(int)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Integer(inIndex));

        // The bound is the number of distinct issuer OIDs, not the number of raw mappings, so for
        // A to B and A to C only index 0 is accepted.
        if (inIndex >= fIssuerPolicies.size()) {
            IllegalArgumentException ex = new IllegalArgumentException("Invalid index");
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }

        issuerPolicy = (String)fIssuerPolicies.get(inIndex);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, issuerPolicy);
        return issuerPolicy;
    }

    public Set getSubjectPolicies(int inIndex) {
        HashSet subjectPolicies = null;

        String method = "getSubjectPolicies(int)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Integer(inIndex));

        // Goes through getIssuerPolicy so that the same index check applies, then uses the
        // returned OID as the table key.
        String key = getIssuerPolicy(inIndex);

        // Returns the stored set itself, not a copy.
        subjectPolicies = (HashSet)fPolicyMappings.get(key);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, subjectPolicies);
        return subjectPolicies;
    }

    public int size() {
        String method = "size()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Integer(fPolicyMappings.size()));
        // Counts distinct issuer OIDs, which matches the valid index range 0 to size minus one.
        return fPolicyMappings.size();
    }
}
