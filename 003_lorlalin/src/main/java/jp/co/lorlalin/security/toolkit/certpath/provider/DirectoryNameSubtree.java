/*
 * Holds a directory name as a list of RDNs. Each RDN is itself a list of attribute strings written
 * as "type=value". checkWithin treats the constraint's RDN sequence as a prefix that the target
 * must start with, and compareRDN requires each pair of RDNs to match attribute by attribute, in
 * order. getEmailAddress scans every attribute for the emailAddress type and returns only the
 * values. set must supply the list before any other method that reads it, except toString, which
 * prints "null" when nothing is set.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * The DirectoryNameSubtree class stores a DirectoryName of a RDN of the
 * X509V3extensionName NameConstraints.
 * <p>
 * This class keeps a compound state because it has to extend NameSubtree and
 * uses as a Bean to reflect a value of the nodes in Permitted or Excluded
 * Subtrees.
 */
public class DirectoryNameSubtree extends NameSubtree {
    private final static Logger fLogger = Logger
            .getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private final static String CLASS_NAME = "DirectoryNameSubtree";

    /**
     * An ArrayList of RDNs, each an ArrayList of String attributes. The casts in every method
     * depend on this nesting.
     */
    private ArrayList fDirectoryNameSubtree;

    /**
     * The prefix, type name plus '=', that marks an email attribute inside an RDN.
     */
    private static final String STRING_TYPE_EMAILADDRESS = "emailAddress=";

    /**
     * Creates DirectoryNameSubtree.
     * 
     */
    public DirectoryNameSubtree() {
    }

    /**
     * Sets DirectoryNameSubtree.
     * 
     * @param inSubtree
     *            A direcotry name subtree.
     */
    public void set(ArrayList inSubtree) {
        final String method = "set(ArrayList)";
        fLogger.entering(CLASS_NAME, method, inSubtree);
        // Keeps the caller's list itself, so later changes the caller makes to that list show
        // through this object.
        this.fDirectoryNameSubtree = inSubtree;
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Gets the email address strings, or null if there is none.
     */
    public ArrayList getEmailAddress() {
        // Stays null when no email attribute is found, so callers get null rather than an empty
        // list.
        ArrayList emailAddress = null;
        final String method = "getEmailAddress()";
        fLogger.entering(CLASS_NAME, method);

        // retrieve the value of attributeTypeAndValue
        int sizeRDN = this.fDirectoryNameSubtree.size();
        for (int indexRDN = 0; indexRDN < sizeRDN; ++indexRDN) {
            ArrayList rDN;
            rDN = (ArrayList) this.fDirectoryNameSubtree.get(indexRDN);
            int sizeAttr = rDN.size();
            for (int indexAttr = 0; indexAttr < sizeAttr; ++indexAttr) {
                // Attribute strings are matched by prefix, so the type name must appear exactly as
                // written in STRING_TYPE_EMAILADDRESS, case included.
                String string = (String) rDN.get(indexAttr);
                if (string.startsWith(STRING_TYPE_EMAILADDRESS)) {
                    // Found emailAddress
                    if (emailAddress == null) {
                        emailAddress = new ArrayList();
                    }
                    int emailStringLength = STRING_TYPE_EMAILADDRESS.length();
                    // Drops the type prefix; "emailAddress=a@b" yields "a@b".
                    String emailString = string.substring(emailStringLength);
                    emailAddress.add(emailString);
                }
            }
        }

        fLogger.exiting(CLASS_NAME, method, emailAddress);
        return emailAddress;
    }

    /**
     * Determines if a DirectoryName is a subdirectory.
     * 
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree#checkWithin(jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree)
     */
    public boolean checkWithin(NameSubtree inTarget) {
        final String method = "checkWithin(NameSubtree)";
        fLogger.entering(CLASS_NAME, method, inTarget);

        // Throws ClassCastException unless the target is also a DirectoryNameSubtree.
        DirectoryNameSubtree directoryNameSubtree = (DirectoryNameSubtree) inTarget;

        int sizeConstraint = this.fDirectoryNameSubtree.size();
        int sizeTarget = directoryNameSubtree.fDirectoryNameSubtree.size();

        // Unmatches rdnSequence, if a size of rdnSequence of a Constraints is
        // larger than a size of rdnSequence of a Target_Subtrees.
        for (int i = 0; i < sizeConstraint; i++) {
            // The target has fewer RDNs than the constraint.
            if (i == sizeTarget) {
                // Reached when the target runs out of RDNs before the constraint does. For
                // example, constraint [[C=JP],[O=X]] against target [[C=JP]] stops here at i == 1.
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch RDN#"
                        + i);
                fLogger.exiting(CLASS_NAME, method, new Boolean(false));
                return false;
            }
            // RDNs are compared position by position from the start. Target [[C=JP],[O=X],[CN=Y]]
            // therefore lies within constraint [[C=JP],[O=X]], because only the first two
            // positions are checked. An empty constraint list accepts every target.
            if (!compareRDN(
                    (ArrayList) this.fDirectoryNameSubtree.get(i),
                    (ArrayList) directoryNameSubtree.fDirectoryNameSubtree
                            .get(i))) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch RDN#"
                        + i);
                fLogger.exiting(CLASS_NAME, method, new Boolean(false));
                return false;
            }
        }

        fLogger.exiting(CLASS_NAME, method, new Boolean(true));
        return true;
    }

    /**
     * Compares two RDNs attribute by attribute.
     * 
     */
    private boolean compareRDN(ArrayList inConstraints, ArrayList inTarget) {
        final String method = "compareRDN(ArrayList, ArrayList)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[] {
                inConstraints, inTarget });

        int sizeConstraint = inConstraints.size();
        int sizeTarget = inTarget.size();

        // Detects Different sequences, if a size of attributeTypeAndValue of a
        // Constraints does not match to a size of attributeTypeAndValue of a
        // Target_Subtrees.
        if (sizeConstraint != sizeTarget) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Unmatch attributeTypeAndValue");
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(
                    false));
            return false;
        }

        // Attributes are compared in stored order by exact String equality. The same attributes
        // listed in a different order, or in a different case, count as a mismatch.
        for (int i = 0; i < sizeConstraint; i++) {
            String constraint = (String) inConstraints.get(i);
            String target = (String) inTarget.get(i);
            if (!constraint.equals(target)) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method,
                        "Unmatch attributeTypeAndValue#" + i);
                fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(
                        false));
                return false;
            }
        }

        // Same size and every attribute equal, so the two RDNs match.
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
        stringBuffer.append("DirectoryNameSubtree: ");

        stringBuffer.append("[").append(lf);
        stringBuffer.append("  DirectoryName Subtree: ");
        if (this.fDirectoryNameSubtree != null) {
            Iterator iterator1 = this.fDirectoryNameSubtree.iterator();
            while (iterator1.hasNext()) {
                ArrayList member1 = (ArrayList) iterator1.next();
                Iterator iterator2 = member1.iterator();

                // Prints each RDN on its own indented line, with its attributes separated by
                // spaces.
                stringBuffer.append(lf).append("   ");
                while (iterator2.hasNext()) {
                    String member2 = (String) iterator2.next();
                    stringBuffer.append(member2);
                    stringBuffer.append(" ");
                }
                stringBuffer.append(lf);
            }
        } else {
            stringBuffer.append("null");
        }

        stringBuffer.append(lf);
        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
