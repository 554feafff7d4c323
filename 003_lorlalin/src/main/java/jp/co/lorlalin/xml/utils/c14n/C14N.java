/*
 * Entry point that canonicalizes a node set (inclusive C14N) with or without comments, leaving
 * out the excepted node and its subtree.
 */
package jp.co.lorlalin.xml.utils.c14n;

import java.io.IOException;
import java.util.Set;

import org.w3c.dom.Node;

public class C14N {

	private C14N() {
	}

	/**
	 * Returns the canonical bytes of the node set.
	 * 
	 * @param nodeset
	 *            the nodes to write
	 * @param excl
	 *            a node left out with its subtree, or null
	 * @param withComments
	 *            true to keep comments
	 */
	public static byte[] serializeSubset(Set nodeset, Node excl, boolean withComments) throws IOException {
		C14NBase c14n = withComments ? new C14NWithComments() : new C14NOmitComments();
		return c14n.canonicalize(nodeset, excl);
	}
}
