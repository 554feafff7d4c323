/*
 * Builds and prunes a certificate policy tree one certificate at a time, with this object as the
 * root node. fPreviousNodes holds the deepest level built so far, which starts as just the root.
 * The create, update and delete methods act on the children of that level, and prepareForNext then
 * moves down one level. calculateIntersection ends the process: it prunes against a caller's
 * policy set, removes dead branches and clears both level lists, so the per-level methods must not
 * be called after it. clone deep-copies the tree and its level position.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.PolicyNode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class ValidPolicyTree extends AnyPolicyTreeNode implements Cloneable {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

    private static final String CLASS_NAME = "ValidPolicyTree";
    /**
     * Nodes at the level whose children are being built for the current certificate. Every level
     * method reads this list, and calculateIntersection leaves it null.
     */
    private ArrayList fPreviousNodes;
    /**
     * Children of fPreviousNodes, rebuilt by updateCurrentNodes or makeCurrentNodes before each
     * use.
     */
    private ArrayList fCurrentNodes;

    /**
     * The root starts as the only previous node, so the first certificate's policies become its
     * children.
     */
    public ValidPolicyTree() {
        super(null, null, false);

        String method = "ValidPolicyTree()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fPreviousNodes = new ArrayList();
        fPreviousNodes.add(this);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * For an ordinary policy identifier, SpecificPolicyTreeNode entries are tried first. That loop
     * stops at the first one whose createChildNodeBySpecificPolicy reports a child created. Only
     * when none does is the same call made on every other previous node. The identifier
     * 2.5.29.32.0 instead makes every previous node call createChildNodesByAnyPolicy.
     * inValidPolicy must not be null.
     */
    public void createChildNodesOfPreviousNodes(String inValidPolicy, Set inPolicyQualifiers, boolean inCritical) {

        boolean isCreated = false;

        String method = "createChildNodesOfPreviousNodes(String, Set, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

        // The size is read once, because the loops only add children to nodes and never change
        // this list.
        int size = fPreviousNodes.size();

        if (! inValidPolicy.equals("2.5.29.32.0")) {
            for (int index = 0; index < size; index++) {
                Object object = fPreviousNodes.get(index);
                if (object instanceof SpecificPolicyTreeNode) {
                    PolicyTreeNode policyTreeNode = (PolicyTreeNode)object;
                    isCreated = policyTreeNode.createChildNodeBySpecificPolicy(inValidPolicy, inPolicyQualifiers, inCritical);
                    if (isCreated) break;
                }
            }
            if (! isCreated) {
                for (int index = 0; index < size; index++) {
                    Object object = fPreviousNodes.get(index);
                    if (! (object instanceof SpecificPolicyTreeNode) ) {
                        PolicyTreeNode policyTreeNode = (PolicyTreeNode)object;
                        policyTreeNode.createChildNodeBySpecificPolicy(inValidPolicy, inPolicyQualifiers, inCritical);
                    }
                }
            }
        } else {
            for (int index = 0; index < size; index++) {
                PolicyTreeNode policyTreeNode = (PolicyTreeNode)fPreviousNodes.get(index);
                policyTreeNode.createChildNodesByAnyPolicy(inPolicyQualifiers, inCritical);
            }
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Unlike child creation, this is applied to every previous node with no early stop.
     */
    public void updateExpectedPoliciesOfChildNodesOfPreviousNodes(String inValidPolicy, Set inExpectedPolicies) {
        String method = "updateExpectedPoliciesOfChildNodesOfPreviousNodes(String, Set)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

        int size = fPreviousNodes.size();
        for (int index = 0; index < size; index++) {
            PolicyTreeNode policyTreeNode = (PolicyTreeNode)fPreviousNodes.get(index);
            policyTreeNode.updateExpectedPoliciesOfChildNodes(inValidPolicy, inExpectedPolicies);
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Every previous node is asked to drop its child with inValidPolicy. A previous node may be
     * left childless until calculateIntersection prunes it.
     */
    public void deleteChildNodeOfPreviousNodes(String inValidPolicy) {
        String method = "deleteChildNodeOfPreviousNodes(String)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

        int size = fPreviousNodes.size();
        for (int index = 0; index < size; index++) {
            PolicyTreeNode policyTreeNode = (PolicyTreeNode)fPreviousNodes.get(index);
            policyTreeNode.deleteChildNodeByValidPolicy(inValidPolicy);
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Call this after the create, update and delete calls for one certificate. Example: previous
     * nodes A and B with children A1, A2 and B1 become previous nodes A1, A2 and B1. If no
     * children were made, the list becomes empty and later level calls do nothing.
     */
    public void prepareForNext() {
        String method = "prepareForNext()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        updateCurrentNodes();
        fPreviousNodes = fCurrentNodes;

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * inLengthOfCertPath is the depth that makeCurrentNodes walks down to from the root.
     * inPolicies holds policy identifier strings.
     */
    public void calculateIntersection(int inLengthOfCertPath, Set inPolicies) {
        String method = "calculateIntersection(Set)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inPolicies);

        // Step one gathers the first node on each branch whose policy is not 2.5.29.32.0, walking
        // through the nodes that carry it. Each gathered node absent from inPolicies is cut from
        // its parent, together with its subtree. These deletions change the parents' child sets,
        // not the gathered set being iterated.
        Set validPolicyNodeSet = new HashSet();
        getValidPolicyNodeSet(this, validPolicyNodeSet);
        Iterator iteratorChild = validPolicyNodeSet.iterator();
        while (iteratorChild.hasNext()) {
            boolean isMatch = false;
            PolicyTreeNode nodeChild = (PolicyTreeNode) iteratorChild.next();

            Iterator iteratorUser = inPolicies.iterator();
            while (iteratorUser.hasNext()) {
                String policy = (String) iteratorUser.next();
                if (nodeChild.fValidPolicy.equals(policy)) {
                    isMatch = true;
                    break;
                }
            }

            if ((! isMatch) && (! nodeChild.fValidPolicy.equals("2.5.29.32.0"))) {
                PolicyTreeNode nodeParent = (PolicyTreeNode) nodeChild.fParent;

                if(nodeParent != null) nodeParent.deleteChildNode(nodeChild);
            }
        }

        // Step two rebuilds both level lists from the root. For each deepest node carrying
        // 2.5.29.32.0, its parent applies updateChildNodesByInitialPolicySet with inPolicies.
        makeCurrentNodes(inLengthOfCertPath);
        int size = fCurrentNodes.size();
        for (int index = 0; index < size; index++) {
            PolicyTreeNode nodeEE = (PolicyTreeNode) fCurrentNodes.get(index);

            if(nodeEE.fValidPolicy.equals("2.5.29.32.0")) {
                PolicyTreeNode nodeParent = (PolicyTreeNode) nodeEE.fParent;

                nodeParent.updateChildNodesByInitialPolicySet(inPolicies);
            }
        }

        // Step three: an empty previous list means no branch reached the path depth, so the whole
        // tree is marked null. Otherwise, childless previous nodes are removed upward.
        if (fPreviousNodes.size() == 0) {
            setToNull();
        } else {
            deletePreviousNodesWhithoutChildNodes();
        }

        // Both lists are dropped here, and the level methods would fail on a null list after this.
        fPreviousNodes = null;
        fCurrentNodes = null;

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Each previous node is handled in turn, so one removal can climb several levels before the
     * next node is examined.
     */
    public void deletePreviousNodesWhithoutChildNodes() {
        String method = "deletePreviousNodesWhithoutChildNodes()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        int size = fPreviousNodes.size();
        for (int index = 0; index < size; index++) {
            PolicyTreeNode policyTreeNode = (PolicyTreeNode)fPreviousNodes.get(index);
            deletePolicyNodeWhithoutChildNodes(policyTreeNode);
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * A childless node is removed from its parent, and the parent is checked in turn, so a chain
     * ending in a single leaf collapses entirely. Example: for root→A→A1 with A1 childless, A1 is
     * removed, then A, and then the root is marked null via setToNull because it has no parent.
     */
    private void deletePolicyNodeWhithoutChildNodes(PolicyTreeNode inPolicyTreeNode) {
        String method = "deletePolicyNodeWhithoutChildNodes(PolicyTreeNode)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inPolicyTreeNode);

        if (inPolicyTreeNode.fChildren.size() == 0) {
            PolicyTreeNode parent = (PolicyTreeNode) inPolicyTreeNode.fParent;
            if (parent == null) {
                inPolicyTreeNode.setToNull();
            } else {
                parent.fChildren.remove(inPolicyTreeNode);

                deletePolicyNodeWhithoutChildNodes(parent);
            }
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Recursion descends only through nodes with policy 2.5.29.32.0. The first other node on each
     * branch is added, and its descendants are not visited.
     */
    private void getValidPolicyNodeSet(PolicyTreeNode inPolicyNode, Set inPolicyNodeSet) {
        Iterator iterator = inPolicyNode.fChildren.iterator();
        while(iterator.hasNext()) {
            PolicyTreeNode policyNodeChild = (PolicyTreeNode) iterator.next();

            if(policyNodeChild.fValidPolicy.equals("2.5.29.32.0")) {
                getValidPolicyNodeSet(policyNodeChild, inPolicyNodeSet);
            } else {
                inPolicyNodeSet.add(policyNodeChild);
            }
        }
    }

    /**
     * Concatenates the children of every previous node, in list order, into a fresh list.
     */
    private void updateCurrentNodes() {
        String method = "updateCurrentNodes()";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        fCurrentNodes = new ArrayList();

        int size = fPreviousNodes.size();
        for (int index = 0; index < size; index++) {
            PolicyTreeNode policyTreeNode = (PolicyTreeNode)fPreviousNodes.get(index);

            fCurrentNodes.addAll(policyTreeNode.fChildren);
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * After the loop, fPreviousNodes holds the nodes at depth inLengthOfCertPath - 1 and
     * fCurrentNodes those at depth inLengthOfCertPath, counting the root as depth zero. Example
     * with length 2: the first pass gives previous [root] with its children as current. The second
     * pass gives those children as previous and the grandchildren as current.
     */
    private void makeCurrentNodes(int inLengthOfCertPath) {
        String method = "makeCurrentNodes()";

        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        // A null-marked tree gets two empty lists, which calculateIntersection treats as having no
        // surviving nodes.
        if (isNull()) {
            fPreviousNodes = new ArrayList();
            fCurrentNodes = new ArrayList();

            return;
        }

        fPreviousNodes = new ArrayList();
        fPreviousNodes.add(this);

        ArrayList previousNodes = fPreviousNodes;

        for (int index = 0; index < inLengthOfCertPath; index++) {
            fPreviousNodes = new ArrayList();
            fCurrentNodes = new ArrayList();

            // Both lists were just reset, so a branch that ends early leaves them empty, which
            // later triggers setToNull.
            if (previousNodes == null || previousNodes.size() == 0) break;

            fPreviousNodes.addAll(previousNodes);

            int size = previousNodes.size();
            for (int indexNodes = 0; indexNodes < size; indexNodes++) {
                PolicyTreeNode policyTreeNode = (PolicyTreeNode)fPreviousNodes.get(indexNodes);

                fCurrentNodes.addAll(policyTreeNode.fChildren);
            }

            previousNodes = fCurrentNodes;

        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * Deep copy: the qualifier, expected-policy and child sets are fresh, and every descendant is
     * rebuilt as a SpecificPolicyTreeNode under the clone. New nodes at the depth of the
     * original's previous level are collected, so the copy resumes at that level. fCurrentNodes is
     * left null because both callers rebuild it before reading it.
     */
    public Object clone() {
        try {
            Object obj = super.clone();

            ValidPolicyTree validPolicyTreeClone = (ValidPolicyTree)obj;

            ArrayList previousNodes = new ArrayList();

            int lastDepth;
            if (fPreviousNodes != null && ! fPreviousNodes.isEmpty()) {
                PolicyNode lastPolicyNode = (PolicyNode)fPreviousNodes.get(0);  // all node in previous nodes has same depth
                lastDepth = lastPolicyNode.getDepth();
            } else {
                // A null or empty previous list falls back to depth zero.
                lastDepth = 0;
            }

            validPolicyTreeClone.fPolicyQualifiers = new HashSet(fPolicyQualifiers);
            validPolicyTreeClone.fExpectedPolicies = new HashSet(fExpectedPolicies);

            validPolicyTreeClone.fChildren = new HashSet();
            Iterator iterator = fChildren.iterator();
            while(iterator.hasNext()) {
                PolicyTreeNode policyNodeChild = (PolicyTreeNode)iterator.next();

                copyPolicyNode(policyNodeChild, validPolicyTreeClone, lastDepth, previousNodes);
            }

            validPolicyTreeClone.fPreviousNodes = previousNodes;
            validPolicyTreeClone.fCurrentNodes = null;

            return validPolicyTreeClone;
        } catch (CloneNotSupportedException cnsex) {
            // The checked exception is rethrown as an unchecked error, so clone declares no throws
            // clause.
            throw new InternalError(cnsex.toString());
        }
    }

    /**
     * Pre-order copy: each node is created with its already copied parent before its own children
     * are visited. Copies whose depth equals inLastDepth are appended to inPolicyNodeList.
     */
    private void copyPolicyNode(PolicyTreeNode inPolicyNode, PolicyTreeNode inPolicyNodeParent, int inLastDepth, ArrayList inPolicyNodeList) {
        if (inPolicyNode == null) return;

        PolicyTreeNode policyNode =
            new SpecificPolicyTreeNode(
                inPolicyNodeParent,
                inPolicyNode.getValidPolicy(),
                inPolicyNode.getPolicyQualifiers(),
                inPolicyNode.isCritical(),
                inPolicyNode.getExpectedPolicies()
            );

        if (policyNode.getDepth() == inLastDepth) inPolicyNodeList.add(policyNode);

        Iterator iterator = inPolicyNode.fChildren.iterator();
        while(iterator.hasNext()) {
            PolicyTreeNode policyNodeChild = (PolicyTreeNode)iterator.next();

            copyPolicyNode(policyNodeChild, policyNode, inLastDepth, inPolicyNodeList);
        }
    }
}
