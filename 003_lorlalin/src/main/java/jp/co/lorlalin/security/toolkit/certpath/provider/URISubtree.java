/*
 * Holds one URI name constraint as a raw string and decides whether another URI subtree lies
 * within it. set stores the string, and it must be called on both this object and the target
 * before checkWithin. checkWithin splits each string into scheme, domain and path part and
 * compares them piece by piece. toString renders the stored string, printing null when set has not
 * been called.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class URISubtree extends NameSubtree {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

    private static final String CLASS_NAME = "URISubtree";

    private String fURISubtree;

    public void set(String inSubtree) {
        String method = "set(String)";

        fLogger.entering(CLASS_NAME, method, inSubtree);

        fURISubtree = inSubtree;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Returns true only when every piece present in this constraint is matched by the target.
     * Pieces the constraint lacks, such as the scheme or the path part, are not checked against
     * the target. The target must be a URISubtree, because it is cast without a type test, and
     * both stored strings must be non-null.
     */
    public boolean checkWithin(NameSubtree inTarget) {
        String schemeConst = null;
        String schemeTarget = null;
        String domainConst = "";
        String domainTarget = "";
        String partConst = null;
        String partTarget = null;
        String method = "checkWithin()";

        fLogger.entering(CLASS_NAME, method);

        int indexSpecific = fURISubtree.indexOf("//");
        if (indexSpecific == 0) {
            domainConst = fURISubtree.substring(2);
        } else if (indexSpecific > 0) {
            schemeConst  = fURISubtree.substring(0, indexSpecific);
            domainConst  = fURISubtree.substring(indexSpecific + 2);
        } else {
            domainConst  = fURISubtree.substring(0);
        }

        // The first "/" after the scheme separates the domain from the path part, and the slash
        // itself is dropped. ".example.com/docs" yields domain ".example.com" and part "docs". A
        // leading slash leaves the domain empty, and no slash leaves the part null.
        int indexPart = domainConst.indexOf("/");
        if (indexPart == 0) {
            partConst = domainConst.substring(1);
            domainConst = "";
        } else if (indexPart > 0) {
            partConst = domainConst.substring(indexPart + 1);
            domainConst = domainConst.substring(0, indexPart);
        }

        URISubtree uriSubtreeTarget = (URISubtree)inTarget;

        String stringTarget = uriSubtreeTarget.fURISubtree;
        // The target is split by the same rules, so the two sides are compared piece for piece.
        indexSpecific = stringTarget.indexOf("//");
        if (indexSpecific == 0) {
            domainTarget = stringTarget.substring(2);
        } else if (indexSpecific > 0) {
            schemeTarget  = stringTarget.substring(0, indexSpecific);
            domainTarget  = stringTarget.substring(indexSpecific + 2);
        } else {
            domainTarget = stringTarget.substring(0);
        }

        indexPart = domainTarget.indexOf("/");
        if (indexPart == 0) {
            partTarget = domainTarget.substring(1);
            domainTarget = "";
        } else if (indexPart > 0) {
            partTarget = domainTarget.substring(indexPart + 1);
            domainTarget = domainTarget.substring(0, indexPart);
        }

        if (schemeConst != null) {
            if (schemeTarget == null || ! schemeConst.equals(schemeTarget)) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch String(scheme)");

                fLogger.exiting(CLASS_NAME, method, new Boolean(false));
                return false;
            }
        }

        if (domainConst.length() > 0 && domainConst.charAt(0) == '.') {
            if (! domainTarget.endsWith(domainConst)) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch String(part domain)");

                fLogger.exiting(CLASS_NAME, method, new Boolean(false));
                return false;
            }
        } else if (! domainConst.equals(domainTarget)) {
            fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch String(full domain)");

            fLogger.exiting(CLASS_NAME, method, new Boolean(false));
            return false;
        }

        // The part is a prefix match. The character just after the prefix must then pass
        // checkDelimiterChar, so "docs" against "docs/a" tests '/' at index 4. An exact match such
        // as "docs" against "docs" has no following character and passes.
        if (partConst != null) {
            if (partTarget == null || ! partTarget.startsWith(partConst)) {
                fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch String(part)");

                fLogger.exiting(CLASS_NAME, method, new Boolean(false));
                return false;
            }

            int backIndex = partConst.length();
            if (partTarget.length() > backIndex) {
                if (! checkDelimiterChar(partTarget.charAt(backIndex))) {
                    fLogger.logp(Level.FINEST, CLASS_NAME, method, "Unmatch String(part)");

                    fLogger.exiting(CLASS_NAME, method, new Boolean(false));
                    return false;
                }
            }
        }

        fLogger.exiting(CLASS_NAME, method, new Boolean(true));
        return true;
    }

    /**
     * Multi-line form built with the platform line separator.
     */
    public String toString(){
        String lf = System.getProperty("line.separator");
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("URISubtree").append(": ");
        stringBuffer.append("[").append(lf);
        stringBuffer.append("  ").append("URI Subtree").append(": ");
        if (fURISubtree != null) {
            stringBuffer.append(fURISubtree);
        } else {
            stringBuffer.append("null");
        }
        stringBuffer.append(lf);
        stringBuffer.append("]");

        return stringBuffer.toString();
    }
}
