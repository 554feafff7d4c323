/*
 * Represents a policy-tree node whose valid_policy is the anyPolicy OID "2.5.29.32.0", and defines
 * how such a node grows and prunes its children during certificate-path policy processing. A
 * specific policy from a certificate becomes a SpecificPolicyTreeNode child, while anyPolicy
 * becomes another node of this type. The update and delete methods walk the inherited fChildren
 * collection. They read or set the children's fValidPolicy, fExpectedPolicies, fPolicyQualifiers
 * and fCritical fields directly. New children are built by passing this node as the parent to a
 * node constructor, and nothing here keeps the returned object.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * This class is a middle tree node of certificate policies tree. Its valid_policy is "2.5.29.32.0".
 */
public class AnyPolicyTreeNode extends PolicyTreeNode {

    // Log
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    
    private static final String CLASS_NAME = "AnyPolicyTreeNode";
    

    /**
     * It is a constructor.
     * @param inParent It is a parent node.
     * @param inPolicyQualifiers It is a set of objects of java.security.cert.PolicyQualifierInfo
     * @param inCritical critical indicator of certificate policies extension
     */
    public AnyPolicyTreeNode(PolicyNodeImplEx inParent, Set inPolicyQualifiers, boolean inCritical) {
        // The valid_policy is fixed to anyPolicy, so callers only supply the parent, the
        // qualifiers and the critical flag.
        super(inParent, "2.5.29.32.0", inPolicyQualifiers, inCritical );
        
        String method = "AnyPolicyTreeNode(PolicyNodeImplEx, Set, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method );
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method );
    }

    
    
    //----- Interface to other elements in CertPath processing functions. -----//

    /** This method is called to create a child node by a specific
     *  policy in a certificate. 
     *  @param inValidPolicy It is a validPolicy of child node.
     *  @param inPolicyQualifiers It is childnode's policyQualifiers. It is a set of objects of java.security.cert.PolicyQualifierInfo
     *  @param inCritical critical indicator of certificate policies extension
     * @return boolean Always true, a child node is always created.
     */
    @Override
    public boolean createChildNodeBySpecificPolicy( String inValidPolicy, Set inPolicyQualifiers, boolean inCritical ) {
        String method = "createChildNodeBySpecificPolicy(String, Set, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
        // inValidPolicy must not be null, since equals is called on it. Both branches return true,
        // so the result never tells the two cases apart.
        if( inValidPolicy.equals( "2.5.29.32.0" )){
            // anyPolicy in the certificate creates an anyPolicy child node.
            createChildNodesByAnyPolicy( inPolicyQualifiers, inCritical );
            fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean( true ));
            return true;
        }
        
        // Any other OID, for example a certificate policy "1.2.3", gets a SpecificPolicyTreeNode
        // child carrying that OID with the given qualifiers and critical flag.
        new SpecificPolicyTreeNode( this, inValidPolicy, inPolicyQualifiers, inCritical );
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean( true ));
        return true;
    }  

    /** It creates a child node that its valid_policy is "2.5.29.32.0".
     *  @param inPolicyQualifiers It is a policyQualifier of certicate policies in certificate.
     *  @param inCritical critical indicator of certificate policies extension
     */
    @Override
    public void createChildNodesByAnyPolicy( Set inPolicyQualifiers, boolean inCritical  ) {
        String method = "createChildNodesByAnyPolicy(Set, boolean)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        // Exactly one anyPolicy child is made per call; nothing looks for an existing one, so two
        // calls give two such children.
        new AnyPolicyTreeNode( this, inPolicyQualifiers, inCritical );
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }  

    /** This method is called to define expected policies. 
     *  Update expected policies of only child nodes that valid_policy is inValidPolicy.
     *  If there is no such child node, a child node with valid_policy inValidPolicy is
     *  created under this node for every expected policy, using the qualifiers of
     *  the child node whose valid_policy is "2.5.29.32.0".
     *  @param inValidPolicy It is a child node's  valid_policy.
     *  @param inExpectedPolicies It is a set of objects of java.lang.String.
     */
    @Override
    public void updateExpectedPoliciesOfChildNodes( String inValidPolicy, Set inExpectedPolicies ) {
        // Becomes true once at least one non-anyPolicy child with the requested valid_policy is
        // found; it decides whether new children must be built below.
        boolean isExcute = false;
        String method = "updateExpectedPoliciesOfChildNodes(String, Set)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
        
        for( Iterator iteratorChild = fChildren.iterator(); iteratorChild.hasNext(); ){
            PolicyTreeNode child = ( PolicyTreeNode )iteratorChild.next();
            
            // anyPolicy children are never matched here. Every other child with the requested
            // valid_policy is updated, not just the first one found.
            if( child.fValidPolicy.equals( "2.5.29.32.0" ) == false &&
                    inValidPolicy.equals( child.fValidPolicy ) ){
                // The caller's Set is stored by reference, so all matched children share the same
                // Set instance.
                child.fExpectedPolicies = inExpectedPolicies;
                isExcute = true;
            }
        }       
        
        // Example: inValidPolicy "P" with inExpectedPolicies {"Q","R"} and one anyPolicy child
        // creates two children with valid_policy "P", one expecting {"Q"} and one expecting {"R"},
        // both copying the anyPolicy child's qualifiers and critical flag. Two anyPolicy children
        // would give four new nodes, and with none nothing is created.
        if( isExcute == false ){
            // Because the loop walks a snapshot, the nodes constructed inside it are not visited
            // by it.
            HashSet tmpChild = new HashSet( fChildren );   // It is for ConcurrentModificationException.
            for(  Iterator iteratorChild = tmpChild.iterator(); iteratorChild.hasNext(); ){
                PolicyTreeNode child = ( PolicyTreeNode )iteratorChild.next();
                if( child.fValidPolicy.equals( "2.5.29.32.0" )){
                    for(  Iterator iteratorExp = inExpectedPolicies.iterator(); iteratorExp.hasNext(); ){
                        String validPolicy = ( String )iteratorExp.next();
                        
                        HashSet expectedPolicies = new HashSet();
                        expectedPolicies.add( validPolicy );
                        
                        new SpecificPolicyTreeNode( this, inValidPolicy, child.fPolicyQualifiers, child.fCritical, expectedPolicies );
                    }
                }
            }
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);

    }
    

    /**
     * This method is called to delete child nodes.
     * @param inValidPolicy It is a valid_policy to delete.
     */
    @Override
    public void deleteChildNodeByValidPolicy( String inValidPolicy ) {
        String method = "deleteChildNodeByValidPolicy(String)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inValidPolicy);
        
        // Every matching child is removed, including anyPolicy children when inValidPolicy is
        // anyPolicy. Removing through the iterator lets the walk over fChildren continue, and a
        // null inValidPolicy throws NullPointerException.
        for( Iterator iterator = fChildren.iterator(); iterator.hasNext(); ){
            PolicyTreeNode child = ( PolicyTreeNode )iterator.next();
            if( inValidPolicy.equals( child.fValidPolicy  )){
                iterator.remove();   // remove a node
            }
        }
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);
    }

    /** This method is called to update child nodes with the initial policy set.
     *  It creates child nodes with initial policies that its valid_policy is not "2.5.29.32.0".
     *  Then, it deletes the nodes that its valid_policy is "2.5.29.32.0".
     *  @param inPolicies It is a set of objects of java.lang.String relative to valid_policy.
     */
    @Override
    public void updateChildNodesByInitialPolicySet( Set inPolicies ) {
        String method = "updateChildNodesByInitialPolicySet(Set)";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, method);
        
        // create child nodes with initialPolicies that its valid_policy is not "2.5.29.32.0".
        for( Iterator iteratorChild = fChildren.iterator(); iteratorChild.hasNext(); ){
            PolicyTreeNode child = ( PolicyTreeNode )iteratorChild.next();
            
            // Example: inPolicies {"A", anyPolicy, "B"} with an anyPolicy child adds children "A"
            // and "B" that take that child's qualifiers and critical flag, while anyPolicy in
            // inPolicies is skipped. If there is no anyPolicy child, nothing is added.
            if( child.fValidPolicy.equals( "2.5.29.32.0" ) == false ){
                continue;
            }
            
            for( Iterator iteratorUser = inPolicies.iterator(); iteratorUser.hasNext(); ){
                String validPolicy = ( String )iteratorUser.next();
                
                if( validPolicy.equals( "2.5.29.32.0" ) == true ){
                    continue;
                }
                
                new SpecificPolicyTreeNode( this, validPolicy, child.fPolicyQualifiers, child.fCritical  );
            }
            
            break;  // only the first node whose valid_policy is "2.5.29.32.0" is used.
        }
        
        // delete nodes that its valid_policy is "2.5.29.32.0".
        for( Iterator iteratorChild = fChildren.iterator(); iteratorChild.hasNext(); ){
            // This runs after the additions, so the qualifiers were already copied and the new
            // specific children are kept. If inPolicies held only anyPolicy, the node ends with no
            // anyPolicy child and no replacement.
            PolicyTreeNode child = ( PolicyTreeNode )iteratorChild.next();
            if( child.fValidPolicy.equals( "2.5.29.32.0"  )){
                iteratorChild.remove();    // remove a node
            }
        }
        
        fLogger.exitingp(Level.FINEST, CLASS_NAME, method);

    }
    
}
