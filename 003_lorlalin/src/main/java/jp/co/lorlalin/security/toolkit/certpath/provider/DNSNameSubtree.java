/*
 * Holds one DNS name constraint value and decides whether another DNS name falls inside it as the
 * same name or a subdomain. The value is supplied through set and must be present before
 * checkWithin or toString is useful. checkWithin first tries exact equality, then a suffix match
 * that must start right after a dot, and finally asks the inherited checkDelimiterChar about the
 * character before that dot. Each rejection is logged at FINEST before returning false.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * The DNSNameSubtree class stores a DNS Name of the X509V3extensionName
 * NameConstraints.
 * <p>
 * This class keeps a compound state because it has to extend NameSubtree and
 * uses as a Bean to reflect a value of the nodes in Permitted or Excluded
 * Subtrees.
 */
public class DNSNameSubtree extends NameSubtree {
    private final static Logger fLogger = Logger
            .getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private final static String CLASS_NAME = "DNSNameSubtree";

    /**
     * The constraint or subject name text; it stays null until set is called, and checkWithin
     * dereferences it without a null test.
     */
    private String fDNSNameSubtree;

    /**
     * Creates DNSNameSubtree.
     * 
     */
    public DNSNameSubtree() {
    }

    /**
     * Sets DNSNameSubtree.
     * 
     * @param inSubtree
     *            A name subtree.
     */
    public void set(String inSubtree) {
        // The string reference is stored as given; later calls simply replace it.
        this.fDNSNameSubtree = inSubtree;
    }

    /**
     * Determines if a DNSName is a subdomain.
     * 
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree#checkWithin(jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree)
     */
    public boolean checkWithin(NameSubtree inTarget) {
        final String method = "checkWithin(NameSubtree)";
        fLogger.entering(CLASS_NAME, method, inTarget);

        // The cast throws ClassCastException if the target is a different kind of NameSubtree, so
        // callers must pair DNS names with DNS names.
        DNSNameSubtree dnsNameSubtree = (DNSNameSubtree) inTarget;

        // A name subtree is equal
        if (this.fDNSNameSubtree.equals(dnsNameSubtree.fDNSNameSubtree)) {
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return true;
        }

        // Tries to find a string
        if (!dnsNameSubtree.fDNSNameSubtree.endsWith(this.fDNSNameSubtree)) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Not include constraint String");
            fLogger.exiting(CLASS_NAME, method, new Boolean(false));
            return false;
        }

        int index = dnsNameSubtree.fDNSNameSubtree.length()
                - this.fDNSNameSubtree.length();

        // Found a string
        if (dnsNameSubtree.fDNSNameSubtree.charAt(index - 1) != '.') {
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Not domain name");
            fLogger.exiting(CLASS_NAME, method, new Boolean(false));
            return false;
        }

        // Tries to find subdomain or not
        if (index <= 1) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Not domain name");
            fLogger.exiting(CLASS_NAME, method, new Boolean(false));
            return false;
        }

        if (checkDelimiterChar(dnsNameSubtree.fDNSNameSubtree
                .charAt(index - 2))) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Unmatch domain Name");
            fLogger.exiting(CLASS_NAME, method, new Boolean(false));
            return false;
        }

        // The name is equal to the constraint or lies in a subdomain of it.
        return true;
    }

    /**
     * Creates String object.
     * 
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree#toString()
     */
    public String toString() {
        String lf = System.getProperty("line.separator");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DNSNameSubtree: ");

        stringBuffer.append("[").append(lf);
        stringBuffer.append("  DNSName Subtree: ");
        if (fDNSNameSubtree != null) {
            stringBuffer.append(fDNSNameSubtree);
        } else {
            stringBuffer.append("null");
        }

        stringBuffer.append(lf);
        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
