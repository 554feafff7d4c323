/*
 * Implements the policy-tree node for one specific policy during certificate path validation. It
 * grows child nodes from the expected-policy set it inherits, removes or updates children by their
 * valid policy, and ignores initial-policy-set updates. createChildNodeBySpecificPolicy is the
 * entry point for each policy of the next certificate; the anyPolicy OID hands off to
 * createChildNodesByAnyPolicy, which creates one child per expected policy. The inherited fields
 * fChildren, fExpectedPolicies and fValidPolicy are the state these methods read and change. Every
 * method brackets its work with FINEST entering/exiting log calls.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 具体的ノードを表現するクラス<br>
 * 
 */
public class SpecificPolicyTreeNode
            extends PolicyTreeNode {

	//ロガー
	private static final Logger fLogger =
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "SpecificPolicyTreeNode"; 

    /**
     * コンストラクタ<br>
     * 
     * @param	inParent			親ノード
     * @param	inValidPolicy		有効ポリシー
     * @param	inPolicyQualifiers	ポリシー修飾要素の集合(PolicyQualifierInfo)
     * @param	inCritical			criticalか否かを格納
     */
    public SpecificPolicyTreeNode(PolicyNodeImplEx inParent,
		String inValidPolicy, Set inPolicyQualifiers, boolean inCritical) {
        //親クラスのコンストラクタを呼び出す
        super(inParent, inValidPolicy, inPolicyQualifiers, inCritical);
        
		// This constructor adds nothing to the superclass; the enter/exit pair only traces the
		// valid policy at FINEST.
		String method = "SpecificPolicyTreeNode(PolicyNodeImplEx, String, Set, boolean)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
		
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * コンストラクタ<br>
     * 
     * @param	inParent			親ノード
     * @param	inValidPolicy		有効ポリシー
     * @param	inPolicyQualifiers	ポリシー修飾要素の集合(PolicyQualifierInfo)
     * @param	inCritical			criticalか否かを格納
	 * @param	inExpectedPolicies	期待されるポリシー
     */
    public SpecificPolicyTreeNode(PolicyNodeImplEx inParent,
		String inValidPolicy, Set inPolicyQualifiers, boolean inCritical,
        Set inExpectedPolicies) {
        //親クラスのコンストラクタを呼び出す
        super(inParent, inValidPolicy, inPolicyQualifiers, inCritical,
                inExpectedPolicies);
        
		// Same as the four-argument form, except that the caller also supplies the expected-policy
		// set and the superclass receives it.
		String method = "SpecificPolicyTreeNode(PolicyNodeImplEx, String, Set, boolean, Set)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
		
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * 子ノードの作成
     * 
     * @param	inValidPolicy		有効ポリシー
     * @param   inPolicyQualifiers  ポリシー修飾要素の集合(PolicyQualifierInfo)
	 * @param	inCritical			criticalか否かを格納
	 *
	 * @return        boolean
	 *             <code>true</code> 子ノードを作成した場合
     */
    @Override
    public boolean createChildNodeBySpecificPolicy(String inValidPolicy,
        Set inPolicyQualifiers, boolean inCritical) {
		// Stays false unless a matching expected policy produces a child.
		boolean isCreated = false;

		String method = "createChildNodeBySpecificPolicy(String, Set, boolean)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

        //ValidPolicyがANY_POLICY=2.5.29.32.0の場合
        if (inValidPolicy.equals("2.5.29.32.0")) {
            // anyPolicy matches every expected policy, so the fan-out method creates the children.
            // true is returned even when that method adds nothing because children already exist.
            createChildNodesByAnyPolicy(inPolicyQualifiers ,inCritical);

			fLogger.exitingp(Level.FINEST, CLASS_NAME, method,
				new Boolean(true));
            return true;
        }

        //ExpectedPolicyのポリシーのOIDのいずれかとValidPolicyが一致する
        Iterator iterator = fExpectedPolicies.iterator();
        // Linear scan of fExpectedPolicies for an exact string match. For example, with expected
        // {1.2.3, 1.2.4} and input 1.2.4, one child 1.2.4 is created and the loop stops. No match
        // means no child and a false result.
        while (iterator.hasNext()) {
            String validPolicy = (String)iterator.next();
            if (inValidPolicy.equals(validPolicy)) {
                // The new node is not stored here, so it joins this tree only through what the
                // PolicyTreeNode constructor does with the parent argument. This call gives the
                // child no expected-policy set of its own.
                new SpecificPolicyTreeNode(this, validPolicy, inPolicyQualifiers,
                    inCritical);
				isCreated = true;
                break;
            }
        }
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method,
			new Boolean(isCreated));
		return isCreated;
    }

    /**
     * ANY_POLICY ノードによる子ノードの作成
     * 
     * @param   inPolicyQualifiers  ポリシー修飾要素の集合(PolicyQualifierInfo)
	 * @param	inCritical			criticalか否かを格納
     */
    @Override
    public void createChildNodesByAnyPolicy(Set inPolicyQualifiers, 
		boolean inCritical) {
		String method = "createChildNodesByAnyPolicy(Set, boolean)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method);

        // The fan-out runs only on a node without children, so repeating the anyPolicy call does
        // not duplicate children. If any child already exists, nothing is added, even for expected
        // policies that have no child yet.
        if (fChildren.isEmpty()) {
            Iterator iterator = fExpectedPolicies.iterator();
            while (iterator.hasNext()) {
                String validPolicy = (String)iterator.next();
                // Every child created here gets the same qualifier set and criticality flag.
                new SpecificPolicyTreeNode(this, validPolicy,
                 inPolicyQualifiers, inCritical);
            }
        }

		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * 特定の子ノードの期待されるポリシーの更新
     * 
     * @param	inValidPolicy			有効ポリシー
     * @param	inExpectedPolicies		期待されるポリシー
     */
    @Override
    public void updateExpectedPoliciesOfChildNodes(String inValidPolicy,
        Set inExpectedPolicies) {
		String method = "updateExpectedPoliciesOfChildNodes(String, Set)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

        Iterator iterator = fChildren.iterator();
        while (iterator.hasNext()) {
            PolicyTreeNode child = (PolicyTreeNode)iterator.next();
            // Every child whose valid policy equals the argument is updated, not just the first.
            if (inValidPolicy.equals(child.fValidPolicy)) {
                // The caller's Set is assigned by reference, so all matched children share it and
                // later changes to it show through them.
                child.fExpectedPolicies = inExpectedPolicies;
            }
        }
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
    
    /**
     * 有効ポリシーに対応する子ノードの削除
     * 
     * @param	inValidPolicy			有効ポリシー
     */
    @Override
    public void deleteChildNodeByValidPolicy(String inValidPolicy) {
		String method = "deleteChildNodeByValidPolicy(String)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

        Iterator iterator = fChildren.iterator();
        while (iterator.hasNext()) {
            PolicyTreeNode child = (PolicyTreeNode)iterator.next();
            if (inValidPolicy.equals(child.fValidPolicy)) {
                // Removing through the iterator, rather than through the collection, keeps the
                // iteration valid while every matching child is dropped.
                iterator.remove();
            }
        }
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /**
     * 初期ポリシーの集合による子ノードの更新
     * (具体的ノードでは何もしない)
     * 
     * @param   inPolicies                 初期ポリシーの集合
     */
    @Override
    public void updateChildNodesByInitialPolicySet(Set inPolicies) {
		String method = "updateChildNodesByInitialPolicySet(Set)";
		// Only traces the call; a specific node leaves its children untouched when the initial
		// policy set is applied.
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inPolicies);

		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }
}
