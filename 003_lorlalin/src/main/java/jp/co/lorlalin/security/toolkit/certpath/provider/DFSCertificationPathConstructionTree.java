/*
 * Walks a certification path construction tree in depth-first order, where each moveToNext call
 * advances to the next unvisited node. It first descends to the first child. When the current node
 * has no child left, it climbs toward the root, taking the parent's next child after the one it
 * came from. Optionally it releases the child lists of finished nodes while climbing.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Certification path construction tree traversed depth-first.
 */

public class DFSCertificationPathConstructionTree 
	extends CertificationPathConstructionTree {
	
private static final Logger fLogger=Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");
	
private final boolean fMemorySavingEnabled;

    public DFSCertificationPathConstructionTree() {
    	// The call to this(false) runs first, so the delegated constructor logs its own entering
    	// and exiting before this constructor logs its own.
    	this(false);
    	
    	fLogger.entering("DFSCertificationPathConstructionTree","DFSCertificationPathConstructionTree");
		fLogger.exiting("DFSCertificationPathConstructionTree","DFSCertificationPathConstructionTree");
    }
    
    public DFSCertificationPathConstructionTree(boolean memorySavingFlag) {
    	fLogger.entering("DFSCertificationPathConstructionTree","DFSCertificationPathConstructionTree",new Boolean(memorySavingFlag));
    	
    	fMemorySavingEnabled = memorySavingFlag;
    	
    	fLogger.exiting("DFSCertificationPathConstructionTree","DFSCertificationPathConstructionTree");
    }

    @Override
    public void moveToNext() throws CertificationPathConstructionTreeException {
    	fLogger.entering("DFSCertificationPathConstructionTree","moveToNext");
        // Index 0 is tried first, which means descending into the first child. After a climb, the
        // index instead names the sibling that follows the node just left.
        int indexOfNextChild = 0;
        while (true) {
            if (indexOfNextChild < getNumberOfChildren()) {
                moveToChild(indexOfNextChild);
                fLogger.exiting("DFSCertificationPathConstructionTree","moveToNext");
                return;
            }
            // If the climb reaches the root and the root has no child at the index being tried,
            // every node has been visited. The traversal is closed and signalled with an exception
            // instead of a return value.
            if (isRoot()) {
                finishTraversal();
                
                CertificationPathConstructionTreeException ex_001=new CertificationPathConstructionTreeException("no unvisited nodes");
                fLogger.throwing("DFSCertificationPathConstructionTree","moveToNext",ex_001);
                throw ex_001; 
            }
            // continue with the next sibling after going back to the parent
            indexOfNextChild = getIndex() + 1;
            // When memory saving is enabled, the finished node's children are released before
            // leaving it, since depth-first order never returns to them.
            if (fMemorySavingEnabled) {
                unsetChildren();
            }
            moveToParent();
        }
    }
}
