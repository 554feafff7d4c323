/*
 * Implements the java.security.cert.PolicyNode view of one node in a valid policy tree: parent and
 * child links, depth, valid policy OID, qualifiers, expected policies and criticality. The fields
 * are protected and have no setters, so code in this package or a subclass fills them directly;
 * the constructor sets none of them. The getters return the fields as held, except getChildren,
 * which hands out an iterator over a read-only view. toString renders the node and, recursively,
 * its children.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.PolicyNode;
import java.security.cert.PolicyQualifierInfo;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PolicyNodeImpl implements PolicyNode {

    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "PolicyNodeImpl";

    protected PolicyNode fParent;
    /**
     * PolicyNodeImpl does not override equals or hashCode, so this set holds distinct node objects
     * by identity.
     */
    protected HashSet fChildren;
    protected int fDepth;
    protected String fValidPolicy;
    /**
     * Set of PolicyQualifierInfo objects, which toString casts each element to; toString prints a
     * null set differently from an empty one.
     */
    protected Set fPolicyQualifiers;
    /**
     * Set of policy OID strings, each cast to String by toString.
     */
    protected Set fExpectedPolicies;
    protected boolean fCritical;

    /**
     * Leaves every field at its default: null references, depth 0 and critical false.
     */
    public PolicyNodeImpl() {
        String method = "PolicyNodeImpl()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Method 'getParent' is getter of the parent-node.
     * 
     * @return the parent-node.
     */
    public PolicyNode getParent() {
        String method = "getParent()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, fParent);
        return fParent;
    }

    /**
     * Method 'getChildren' returns the iterator of children.
     * 
     * @return the read-only iterator to child-node list.
     */
    public Iterator getChildren() {
        String method = "getChildren()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        // Because of the unmodifiable view, remove on the returned iterator throws
        // UnsupportedOperationException, so callers cannot change the tree through it; the view
        // still reflects later changes to fChildren.
        Set childrenRO = Collections.unmodifiableSet(fChildren);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, childrenRO);
        return childrenRO.iterator();
    }

    /**
     * Method 'getDepth' returns the depth-counter.
     * 
     * @return the depth-counter.
     */
    public int getDepth() {
        String method = "getDepth()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Integer(fDepth));
        return fDepth;
    }

    /**
     * Method 'getValidPolicy' is getter of the valid-policy.
     * 
     * @return the valid-policy OID string.
     */
    public String getValidPolicy() {
        String method = "getValidPolicy()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, fValidPolicy);
        return fValidPolicy;
    }

    /**
     * Method 'getPolicyQualifiers' is getter of the policy-qualifiers.
     * 
     * @return the policy-qualifier as set of PolicyQualifierInfo
     */
    public Set getPolicyQualifiers() {
        String method = "getPolicyQualifiers()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, fPolicyQualifiers);
        return fPolicyQualifiers;
    }

    /**
     * Method 'getExpectedPolicies' is getter of the expected-policy-set.
     * 
     * @return the expected-policy-set.
     */
    public Set getExpectedPolicies() {
        String method = "getExpectedPolicies()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, fExpectedPolicies);
        return fExpectedPolicies;
    }

    /**
     * Method 'isCritical' returns the criticality flag of this node.
     * The PolicyNode equivalent for the critical extension field of a PolicyInformation object.
     * 
     * @return the value returns true if the critical extension is asserted for the corresponding policy.
     *         returns false otherwise.
     */
    public boolean isCritical() {
        String method = "isCritical()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(fCritical));
        return fCritical;
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return string for display.
     */
    public String toString() {
        // The platform line separator starts each qualifier and child entry, so the line endings
        // in the output follow the running system.
        String lf = System.getProperty("line.separator");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("PolicyNode: [ ");
        stringBuffer.append("Depth: " + fDepth + "  ");
        stringBuffer.append("ValidPolicy: " + fValidPolicy + "  ");
        stringBuffer.append("Critical: " + fCritical + "  ");
        stringBuffer.append("ExpectedPolicies: {");
        Iterator iterator = fExpectedPolicies.iterator();
        while (iterator.hasNext()) {
            String expectedPolicy = (String)iterator.next();
            stringBuffer.append(expectedPolicy + " ");
        }
        stringBuffer.append("}");

        // Qualifiers print in one of three ways: a null set prints PolicyQualifiers: null, an
        // empty set prints {}, and a non-empty set prints one indented entry per line.
        if (fPolicyQualifiers != null) {
            if (fPolicyQualifiers.size() != 0) {
                stringBuffer.append(lf);
                stringBuffer.append("  PolicyQualifiers: {");
                iterator = fPolicyQualifiers.iterator();
                while (iterator.hasNext()) {
                    stringBuffer.append(lf);
                    PolicyQualifierInfo policyQualifier = (PolicyQualifierInfo) iterator.next();
                    stringBuffer.append("    " + policyQualifier.toString());
                }
                stringBuffer.append(lf);
                stringBuffer.append("  }");
            }
            else {
                stringBuffer.append("  PolicyQualifiers: {}");
            }
        }
        else {
            stringBuffer.append("  PolicyQualifiers: null");
        }

        // Each child is printed through its own toString, so the whole subtree below this node is
        // rendered; only the first line of a child gets the four-space indent, and its deeper
        // lines keep whatever indent the child produced.
        if (fChildren.size() != 0) {
            stringBuffer.append(lf);
            stringBuffer.append("  Children: {");
            iterator = fChildren.iterator();
            while (iterator.hasNext()) {
                stringBuffer.append(lf);
                PolicyNode policyNode = (PolicyNode)iterator.next();
                stringBuffer.append("    " + policyNode.toString());
            }
            stringBuffer.append("  }");
        }
        else {
            stringBuffer.append("  Children: {}");
        }

        // The closing bracket follows the children or the empty-children marker and ends this
        // node's entry.
        stringBuffer.append("]");

        return stringBuffer.toString();
    }
}
