/*
 * Policy-tree node built on PolicyNodeImpl. Both constructors reject a null valid policy and
 * settle the expected-policy set, then hand everything to setField, which fills the inherited
 * fields and links the node under its parent. The one-policy constructor makes the expected set
 * hold only the valid policy; the other takes a caller-supplied set that must not be empty. After
 * construction, deleteChildNode drops a child from this node's child set. setToNull and isNull use
 * a cleared valid policy as a marker, which no constructor can produce.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.HashSet;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * This class is extention of PolicyNodeImpl.
 */
public class PolicyNodeImplEx extends PolicyNodeImpl {
	
	private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	
	private static final String CLASS_NAME = "PolicyNodeImplEx";
	
	/**
	 * construct.
	 *
	 * @param inParent     parent of policy node.
	 * @param inValidPolicy    valid policy.
	 * @param inPolicyQualifiers   policy qualifier set.
	 * @param inCritical     critical.
	 */
	public PolicyNodeImplEx(PolicyNodeImplEx inParent,
	String inValidPolicy,
			Set inPolicyQualifiers,
	boolean inCritical) 
	{
    	String method = "PolicyNodeImplEx(PolicyNodeImplEx, String, Set, boolean)";
    	
    	fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
    	
		// The check runs before setField, so a node never enters its parent's child set with a
		// null valid policy.
		if (inValidPolicy == null)
		{
			NullPointerException ex = new NullPointerException("Null valid-policy");
			fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
			throw ex;
		}
		
		//期待ポリシーセットは有効ポリシーのみからなる．
		Set expectedPolicies = new HashSet();
		expectedPolicies.add(inValidPolicy);
		
		// With a valid policy "P", the node starts with expected set {"P"}.
		setField(inParent, inValidPolicy, inPolicyQualifiers, 
					inCritical, expectedPolicies);
		
    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}
	
	/**
	 * construct.
	 *
	 * @param inParent	parent of policy node.
	 * @param inValidPolicy valid policy.
	 * @param inPolicyQualifiers 	 policy qualifier set.
	 * @param inCritical     critical.
	 * @param inExpectedPolicies    expected policy set.
	 */	
	public PolicyNodeImplEx(PolicyNodeImplEx inParent,
	String inValidPolicy,
		Set inPolicyQualifiers,
	boolean inCritical,
		Set inExpectedPolicies)
	{
   	String method = "PolicyNodeImplEx(PolicyNodeImplEx, String, Set, boolean, Set)";

   	fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);

	if (inValidPolicy == null) {
		NullPointerException ex = new NullPointerException("Null valid-policy");
		fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
		throw ex;
	}
	
	if (inExpectedPolicies == null) {
		NullPointerException ex = new NullPointerException("Null expected-policy-set");
		fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
		throw ex;
	}
	
	// An empty expected set is refused, so every node built here has at least one expected policy.
	// Null qualifiers, by contrast, are accepted and become an empty set in setField.
	if (inExpectedPolicies.isEmpty())
	{
		IllegalArgumentException ex = new IllegalArgumentException("Invalid expected-policy-set (size=0)");
		fLogger.throwing(CLASS_NAME, method, ex);
		throw ex;
	}
	
	setField (inParent, inValidPolicy, inPolicyQualifiers, 
			inCritical, inExpectedPolicies);
	
	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}

	
	/**
	 * delete a child node in children of the policy node.
	 *
	 * @param inChildNode    child node to delete.
	 */
	public void deleteChildNode(PolicyNodeImplEx inChildNode)
	{
    	String method = "deleteChildNode(PolicyNodeImplEx)";
    	
    	fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inChildNode);
    	
		if (inChildNode == null)
		{
			NullPointerException ex = new NullPointerException("Null child node");
			fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
			throw ex;
		}

		// Only this node's child set changes; the removed child keeps its own fParent and fDepth
		// values.
		fChildren.remove(inChildNode);
		
    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}
	
	/**
	 * set to null as this node's state.
	 * this flags is refered in method isNull().
	 */
	public void setToNull()
	{
	   	final String method = "setToNull()";
    	
    	fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
		
		// Clearing the valid policy is the whole marker; the node stays linked to its parent and
		// children.
		fValidPolicy = null;
		
    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}
	
	/**
	 * is this node's state to be null.
	 *
	 * return true the policy node is null.
	 */
	public boolean isNull()
	{
	   	final String method = "isNull()";
    	
    	fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
		
		// True only after setToNull, because both constructors throw on a null valid policy.
		if(fValidPolicy == null){
	    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(true));
			return true;
		}
		else{
	    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
			return false;
		}
	}
	
	/**
	 * Shared by both constructors. It copies the qualifier and expected-policy sets into fresh
	 * HashSets, so later changes to the caller's sets do not reach this node's sets.
	 */
	private void setField(PolicyNodeImplEx inParent, 
	String inValidPolicy,
	Set inPolicyQualifiers,
	boolean inCritical,
	Set inExpectedPolicies)
	{
    	String method = "setField(PolicyNodeImplEx, String, Set," +
    	" boolean inCritical, Set)";
    	
    	fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
    	
		fValidPolicy = inValidPolicy;
		fPolicyQualifiers = new HashSet();
		if (inPolicyQualifiers != null)
			fPolicyQualifiers.addAll(inPolicyQualifiers);
		fExpectedPolicies = new HashSet();
		fExpectedPolicies.addAll(inExpectedPolicies);
		fCritical = inCritical;
		fParent = inParent;
		fChildren = new HashSet();
		// Depth counts steps from the root: a root has 0, its child 1, a grandchild 2.
		fDepth = (inParent == null) ? 0 : inParent.fDepth + 1;
		
		// The node joins the parent's child set only after all of its own fields, including its
		// empty fChildren, have been set.
		if (inParent != null)
			inParent.fChildren.add(this);
		
    	fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
	}
}
