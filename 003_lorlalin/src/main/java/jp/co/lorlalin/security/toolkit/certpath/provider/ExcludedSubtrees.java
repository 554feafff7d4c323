/*
 * Keeps the excluded part of a name constraint, split by name type: RFC822, DNS, directory, URI
 * and IP address. The split uses the NameSubtrees fields inherited from GeneralSubtrees. update
 * merges further excluded subtrees into these per-type lists by union. isAcceptable then tests a
 * subject's names of each type against the matching list. Unlike its name suggests, isAcceptable
 * returns true when the subject is excluded. Checks run in a fixed order, RFC822, DNS, directory,
 * URI, IP, and the first type with a hit decides the result.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralSubtrees;

/**
 * The ExcludedSubtrees class stores a Excluded Subtrees of the X509V3extensionName
 * NameConstraints.
 * <p>
 * An instance of this class keeps Excluded Subtrees and can check whether a subject name is excluded.
 * 
 */
public class ExcludedSubtrees extends GeneralSubtrees {
    private final static Logger fLogger = Logger
            .getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private final static String CLASS_NAME = "ExcludedSubtrees";

    /**
     * Creates ExcludedSubtrees.
     * 
     * @param inX509GeneralSubtrees A excluded general subtree.
     */
    public ExcludedSubtrees(X509GeneralSubtrees inX509GeneralSubtrees) {
        // The superclass builds the per-type NameSubtrees from the X509GeneralSubtrees. A type
        // with no entries can be left null, which is why the methods below test each field for
        // null.
        super(inX509GeneralSubtrees);
    }

    /**
     * Updates Excluded Subtrees
     * @param inGeneralSubtrees A update criteria.
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.GeneralSubtrees#update(jp.co.lorlalin.security.toolkit.certpath.provider.GeneralSubtrees)
     */
    public void update(GeneralSubtrees inGeneralSubtrees) {
        final String method = "update(GeneralSubtrees)";
        fLogger.entering(CLASS_NAME, method, inGeneralSubtrees);

        // RFC822Name handling
        if (inGeneralSubtrees.fRFC822NameSubtrees != null) {
            // A type this object has not seen yet gets an empty list first, so that calculateUnion
            // always has a receiver.
            if (this.fRFC822NameSubtrees == null) {
                this.fRFC822NameSubtrees = new NameSubtrees();
            }
            // Excluded areas only grow: new subtrees are added by union, never intersected. A type
            // missing from the argument is left unchanged.
            this.fRFC822NameSubtrees
                    .calculateUnion(inGeneralSubtrees.fRFC822NameSubtrees);
        }

        // DNSName handling
        if (inGeneralSubtrees.fDNSNameSubtrees != null) {
            if (this.fDNSNameSubtrees == null) {
                this.fDNSNameSubtrees = new NameSubtrees();
            }
            this.fDNSNameSubtrees
                    .calculateUnion(inGeneralSubtrees.fDNSNameSubtrees);
        }

        // DirectoryName handling
        if (inGeneralSubtrees.fDirectoryNameSubtrees != null) {
            if (this.fDirectoryNameSubtrees == null) {
                this.fDirectoryNameSubtrees = new NameSubtrees();
            }
            this.fDirectoryNameSubtrees
                    .calculateUnion(inGeneralSubtrees.fDirectoryNameSubtrees);
        }

        // URI handling
        if (inGeneralSubtrees.fURISubtrees != null) {
            if (this.fURISubtrees == null) {
                this.fURISubtrees = new NameSubtrees();
            }
            // Same union step for URI subtrees; the IP address block below follows the same
            // pattern.
            this.fURISubtrees.calculateUnion(inGeneralSubtrees.fURISubtrees);
        }

        // IPAddress handling
        if (inGeneralSubtrees.fIPAddressSubtrees != null) {
            if (this.fIPAddressSubtrees == null) {
                this.fIPAddressSubtrees = new NameSubtrees();
            }
            this.fIPAddressSubtrees
                    .calculateUnion(inGeneralSubtrees.fIPAddressSubtrees);
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Determines if a name of subject falls within these Excluded Subtrees.
     * Returns true if it is excluded.
     * 
     * @see jp.co.lorlalin.security.toolkit.certpath.provider.GeneralSubtrees#isAcceptable(jp.co.lorlalin.security.toolkit.certpath.provider.SubjectNames)
     */
    public boolean isAcceptable(SubjectNames inSubjectNames) {
        final String method = "isAcceptable(SubjectNames)";
        fLogger.entering(CLASS_NAME, method, inSubjectNames);

        // Checks RFC822Name
        if (fRFC822NameSubtrees == null
                || !checkExcluded(fRFC822NameSubtrees, inSubjectNames
                        .getRFC822NameSubtrees())) {
            // not excluded by these subtrees
        } else {
            // Reached only when RFC822 constraints exist and one of the subject's RFC822 names
            // lies within one of them. A null constraint list never excludes anything.
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Excluded in RFC822NameSubtrees");
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return true;
        }

        // Checks DNSName
        if (fDNSNameSubtrees == null
                || !checkExcluded(fDNSNameSubtrees, inSubjectNames
                        .getDNSNameSubtrees())) {
            // not excluded by these subtrees
        } else {
            // The DNS names are checked only after RFC822 found no exclusion. The same
            // short-circuit order applies to each later type.
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Excluded in DNSNameSubtrees");
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return true;
        }

        // Checks DirectoryName
        if (fDirectoryNameSubtrees == null
                || !checkExcluded(fDirectoryNameSubtrees, inSubjectNames
                        .getDirectoryNameSubtrees())) {
            // not excluded by these subtrees
        } else {
            // A subject directory name is excluded when one of the excluded directory names is a
            // leading RDN prefix of it.
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Excluded in DirectoryNameSubtrees");
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return true;
        }

        // Checks URI
        if (fURISubtrees == null
                || !checkExcluded(fURISubtrees, inSubjectNames.getURISubtrees())) {
            // not excluded by these subtrees
        } else {
            // URI exclusion depends on the checkWithin of whatever subtree type fills
            // fURISubtrees.
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Excluded in URISubtrees");
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return true;
        }

        // Checks IPAddress
        if (fIPAddressSubtrees == null
                || !checkExcluded(fIPAddressSubtrees, inSubjectNames
                        .getIPAddressSubtrees())) {
            // not excluded by these subtrees
        } else {
            // IP address is the last type tested; a hit here still returns true.
            fLogger.logp(Level.FINEST, CLASS_NAME, method,
                    "Excluded in IPAddessSubtrees");
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return true;
        }

        // No name subtree of the subject is excluded.
        fLogger.logp(Level.FINEST, CLASS_NAME, method, "Not excluded");
        fLogger.exiting(CLASS_NAME, method, new Boolean(false));
        // False means that none of the subject's names, of any type, fell inside an excluded
        // subtree.
        return false;
    }

    /**
     * Determines if a name subtree of the subject is within the excluded ones.
     */
    private boolean checkExcluded(NameSubtrees inNameSubtreesConst,
            NameSubtrees inNameSubtreesSubject) {
        final String method = "checkExcluded(NameSubtrees,NameSubtrees)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, new Object[] {
                inNameSubtreesConst, inNameSubtreesSubject });

        // No subject names, nothing is excluded.
        if (inNameSubtreesSubject == null) {
            // A subject with no names of this type cannot be excluded by it, so the method returns
            // false.
            fLogger.exiting(CLASS_NAME, method, new Boolean(true));
            return false;
        }

        // A nested scan compares every subject name with every excluded subtree. The cost is the
        // product of the two sizes, and the first hit ends the search.
        int sizeSubject = inNameSubtreesSubject.size();
        int sizeConst = inNameSubtreesConst.size();

        // misc. variable for NameSubtree
        NameSubtree nameSubtreeSubject;
        NameSubtree nameSubtreeConst;

        // Finds a matched Name
        for (int indexSubject = 0; indexSubject < sizeSubject; indexSubject++) {
            // Both lists are expected to hold the same NameSubtree subtype, since each checkWithin
            // casts its argument to its own class.
            nameSubtreeSubject = inNameSubtreesSubject.get(indexSubject);
            for (int indexConst = 0; indexConst < sizeConst; indexConst++) {
                nameSubtreeConst = inNameSubtreesConst.get(indexConst);
                // The constraint is the receiver and the subject name is the argument. The
                // question asked is whether the subject lies inside the constraint, not the
                // reverse.
                if (nameSubtreeConst.checkWithin(nameSubtreeSubject)) {
                    String lf = System.getProperty("line.separator");
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("  Subjects: ");
                    stringBuffer.append(nameSubtreeSubject.toString());
                    stringBuffer.append(lf);
                    stringBuffer.append("  Constraints: ");
                    stringBuffer.append(nameSubtreeConst.toString());
                    stringBuffer.append(lf).append(" ");

                    // One subject name inside one excluded subtree is enough to exclude the whole
                    // name type.
                    return true;
                }
            }
        }

        // No subject name matched an excluded subtree
        fLogger.logp(Level.FINE, CLASS_NAME, method, "Not excluded");
        // Every pairing failed, so this name type does not exclude the subject.
        return false;
    }
}
