/*
 * Defines the shared tree used for certification path construction: each node links to one parent
 * and a fixed array of children, and subclasses supply the certificate data and the three status
 * values held on a node. setChildren is the only place links are made; it checks the whole list
 * first, then attaches every element in list order, recording each child's position and this node
 * as its parent. canBeChild, implemented by subclasses, decides which nodes may be attached below
 * another, so a node answering false can only be a root. Every method traces entry, exit and
 * thrown exceptions through the shared builder logger.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.List;
import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

abstract public class CertificationPathConstructionTreeNode
{
	private final static Logger fLogger =
		Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

	private final static String CLASS_NAME = "CertificationPathConstructionTreeNode";

	/**
	 * Set only by a parent's setChildren; stays null for a root or for a node not yet attached.
	 */
	private CertificationPathConstructionTreeNode fParent = null;
	/**
	 * Position in the parent's child array, or -1 until the node is attached.
	 */
	private int fIndex = -1;
	/**
	 * Null until setChildren succeeds and again after unsetChildren; when set it holds at least
	 * one node.
	 */
	private CertificationPathConstructionTreeNode[] fChild = null;
	/**
	 * Becomes true on the first successful setChildren, and setChildren checks it to refuse a
	 * second call.
	 */
	private boolean fHasBeenChildSet = false;

	public CertificationPathConstructionTreeNode() {
		final String METHOD_NAME = "CertificationPathConstructionTreeNode";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	abstract public CertificateProperty getCertificateProperty();

	public CertificationPathConstructionTreeNode getParent() {
		final String METHOD_NAME = "getParent";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		CertificationPathConstructionTreeNode retVal = fParent;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	}

	/**
	 * Attaches the given nodes as children in list order; every element is checked before any link
	 * is made, so a rejected list leaves this node and every listed node unchanged.
	 */
	public void setChildren(final List nodes) {
		final String METHOD_NAME = "setChildren";
		fLogger.entering(CLASS_NAME, METHOD_NAME, nodes);
		if ( nodes == null ) {
			NullPointerException exception =
				new NullPointerException("nodes must be non-null");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		CertificationPathConstructionTreeNode node = null;
		Object nodeTmp = null;
		final int nodeCount = nodes.size();
		// An empty list is refused, which keeps fChild either null or non-empty.
		if ( nodeCount == 0 ) {
			IllegalArgumentException exception =
				new IllegalArgumentException("nodes must be non-empty");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		if (fHasBeenChildSet) {
			IllegalStateException exception =
				new IllegalStateException("child nodes are already set");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		for ( int i = 0; i < nodeCount; i++ ) {
			nodeTmp = nodes.get(i);
			if ( ! ( nodeTmp instanceof CertificationPathConstructionTreeNode ) ) {
				IllegalArgumentException exception =
					new IllegalArgumentException("all elements of nodes must be "
								     + "CertificationPathConstructionTreeNode");
				fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
				throw exception;
			}
			node = (CertificationPathConstructionTreeNode)nodeTmp;
			if ( ! node.canBeChild() ) {
				IllegalArgumentException exception =
					new IllegalArgumentException("all elements of nodes must "
								     + "be able to be child");
				fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
				throw exception;
			}
			// A node already attached elsewhere is rejected; parents are only assigned in the
			// second loop, so a node listed twice passes and fills both slots, keeping the later
			// index.
			if ( node.fParent != null ) {
				IllegalArgumentException exception =
					new IllegalArgumentException("all elements of nodes must "
								     + "not have parent");
				fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
				throw exception;
			}
		}
		// Example: a list of three nodes gives a three-slot array, the nodes get indices 0, 1 and
		// 2, and each gets this node as parent.
		fChild = new CertificationPathConstructionTreeNode[nodeCount];
		for ( int i = 0; i < nodeCount; i++ ) {
			node = (CertificationPathConstructionTreeNode)nodes.get(i);
			node.fIndex = i;
			node.fParent = this;
			fChild[i] = node;
		}
		fHasBeenChildSet = true;
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Drops only the child array, so getNumberOfChildren then returns 0 and getChild throws;
	 * fHasBeenChildSet and each child's parent and index keep their values.
	 */
	public void unsetChildren() {
		final String METHOD_NAME = "unsetChildren";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		fChild = null;
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public CertificationPathConstructionTreeNode getChild(final int index) {
		final String METHOD_NAME = "getChild";
		fLogger.entering(CLASS_NAME, METHOD_NAME, new Integer(index));
		// A negative index is reported as a bad argument, while an index past the end, or any
		// index on a node without children, is reported as a missing element.
		if (index < 0) {
			IllegalArgumentException exception =
				new IllegalArgumentException("index less than 0");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		if (fChild == null) {
			NoSuchElementException exception =
				new NoSuchElementException("no specified child");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		if (index >= fChild.length) {
			NoSuchElementException exception =
				new NoSuchElementException("no specified child");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		CertificationPathConstructionTreeNode retVal = fChild[index];
		fLogger.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	}

	abstract public void setCertificatesVerificationStatus
	(final CertificatesVerificationStatus certificatesVerificationStatus);

	abstract public CertificatesVerificationStatus getCertificatesVerificationStatus();

	abstract public void setCertificateVerificationStatus
	(final CertificateVerificationStatus certificateVerificationStatus);

	abstract public CertificateVerificationStatus getCertificateVerificationStatus();

	abstract public void setCertificationPathConstructionStatus
	(final CertificationPathConstructionStatus constructionStatus);

	abstract public CertificationPathConstructionStatus getCertificationPathConstructionStatus();

	/**
	 * Returns 0 both before setChildren and after unsetChildren.
	 */
	public int getNumberOfChildren() {
		final String METHOD_NAME = "getNumberOfChildren";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		if (fChild == null) {
			int retVal = 0;
			fLogger.exiting(CLASS_NAME, METHOD_NAME, new Integer(retVal));
			return retVal;
		}
		int retVal = fChild.length;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, new Integer(retVal));
		return retVal;
	}

	public int getIndex() {
		final String METHOD_NAME = "getIndex";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		int retVal = fIndex;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, new Integer(retVal));
		return retVal;
	}

	/**
	 * Checked by setChildren for every element; false stops the node from being attached under a
	 * parent.
	 */
	abstract public boolean canBeChild();

}
