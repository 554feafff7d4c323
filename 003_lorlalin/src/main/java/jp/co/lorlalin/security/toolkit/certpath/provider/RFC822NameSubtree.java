/*
 * Holds one rfc822Name constraint value (RFC 5280 4.2.1.10) and decides whether a mail address
 * falls inside it. A value with '@' names one mailbox and matches it exactly; a value starting
 * with '.' matches every address on a host below that domain; any other value is a host and
 * matches every address on that host. The values are compared as stored, so callers normalize
 * them first.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * The RFC822NameSubtree class stores a RFC822 Name of the X509V3extensionName
 * NameConstraints.
 */
public class RFC822NameSubtree extends NameSubtree {
    private final static Logger fLogger = Logger
            .getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

    private final static String CLASS_NAME = "RFC822NameSubtree";

    /**
     * The constraint or subject mail address; null until set is called.
     */
    private String fRFC822NameSubtree;

    /**
     * Creates RFC822NameSubtree.
     */
    public RFC822NameSubtree() {
    }

    /**
     * Sets RFC822NameSubtree.
     * 
     * @param inSubtree
     *            A name subtree.
     */
    public void set(String inSubtree) {
        this.fRFC822NameSubtree = inSubtree;
    }

    /**
     * Determines if a mail address lies within this constraint.
     * 
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree#checkWithin(jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree)
     */
    public boolean checkWithin(NameSubtree inTarget) {
        final String method = "checkWithin(NameSubtree)";
        fLogger.entering(CLASS_NAME, method, inTarget);

        String target = ((RFC822NameSubtree) inTarget).fRFC822NameSubtree;
        boolean result;
        if (this.fRFC822NameSubtree.indexOf('@') >= 0) {
            // A mailbox
            result = this.fRFC822NameSubtree.equals(target);
        } else {
            String host = target.substring(target.lastIndexOf('@') + 1);
            if (this.fRFC822NameSubtree.startsWith(".")) {
                // Any host in a domain
                result = host.endsWith(this.fRFC822NameSubtree);
            } else {
                // All mailboxes on a host
                result = host.equals(this.fRFC822NameSubtree);
            }
        }
        if (!result) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch RFC822Name");
        }
        fLogger.exiting(CLASS_NAME, method, new Boolean(result));
        return result;
    }

    /**
     * Creates String object.
     * 
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree#toString()
     */
    public String toString() {
        String lf = System.getProperty("line.separator");
        return "RFC822NameSubtree: [" + lf + "  RFC822Name Subtree: " + fRFC822NameSubtree + lf + "]";
    }
}
