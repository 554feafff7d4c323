/*
 * Canonicalizer preset to leave comments out by passing false to C14NBase.
 */
package jp.co.lorlalin.xml.utils.c14n;

/**
 * Class C14NOmitComments
 *
 */
public class C14NOmitComments extends C14NBase {
	
	/**
	 * Constructor C14NOmitComments
	 *
	 */
	public C14NOmitComments() {
		super(false);
	}
}
