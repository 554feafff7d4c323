/*
 * Abstract policy-tree node that adds, on top of PolicyNodeImplEx, the operations a subclass must
 * supply to grow and prune the tree. These are: creating a child for a specific valid policy
 * (reporting a boolean), creating children for anyPolicy, replacing the expected-policy set of
 * children that share a valid policy, deleting children by valid policy, and updating children
 * against an initial policy set. Its constructors only pass through to the superclass, which
 * validates the arguments and attaches the node to its parent.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * ポリシーツリーを構築するための抽象クラスである．<br>
 * このクラスは次の操作のためのインターフェースを定義する．<br>
 * (2)有効ポリシーによる子ノードの生成．<br>
 * (3)anyPolicy による子ノードの生成．<br>
 * (4)有効ポリシーが同一の子ノードの期待ポリシーセットの更新．<br>
 * (5)有効ポリシーによる子ノードの削除．<br>
 * (6)初期ポリシーセットによる子ノードの更新．<br>
 */
public abstract class PolicyTreeNode extends PolicyNodeImplEx {
	
	private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	
	private static final String CLASS_NAME = "PolicyTreeNode";
	
	public PolicyTreeNode(PolicyNodeImplEx inParent, String inValidPolicy, Set inPolicyQualifiers, boolean inCritical)
	{
		// The superclass constructor runs first, so invalid arguments throw before this class logs
		// entry. By the time the entry line is written, the node is already in the parent's child
		// set.
		super(inParent, inValidPolicy, inPolicyQualifiers, inCritical);
	   	String method = "PolicyTreeNode(PolicyNodeImplEx, String, Set, boolean)";
	   	
	   	fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
	   	
   	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}
	
	public PolicyTreeNode(PolicyNodeImplEx inParent, String inValidPolicy, Set inPolicyQualifiers, boolean inCritical, Set inExpectedPolicies)
	{
		super(inParent, inValidPolicy, inPolicyQualifiers, inCritical, inExpectedPolicies);
	   	String method = "PolicyTreeNode(PolicyNodeImplEx, String, Set, boolean, Set)";
	   	
	   	fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
    	
    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}
	
	/**
	 * 処理(2)
	 */
	public abstract boolean createChildNodeBySpecificPolicy(String inValidPolicy, 
					Set inPolicyQualifiers, boolean inCritical);
	
	/**
	 * 処理(3)
	 */
	public abstract void createChildNodesByAnyPolicy( 
					Set inPolicyQualifiers, boolean inCritical);
	
	/**
	 * 処理(4)
	 * @param inValidPolicy 
	 * @param inExpectedPolicies は期待ポリシーセットで置き換えられる。
	 */
	
	public abstract void updateExpectedPoliciesOfChildNodes(String inValidPolicy, Set inExpectedPolicies);
	
	/**
	 * 処理(5)
	 */
	public abstract void deleteChildNodeByValidPolicy(String inValidPolicy);

	/**
	 * 処理(6)
	 */
	public abstract void updateChildNodesByInitialPolicySet(Set inInitialPolicies);
	
}
