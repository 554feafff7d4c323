/*
 * Exclusive canonicalization that passes true as the comment flag, keeping comments.
 */
package jp.co.lorlalin.xml.utils.c14n;

public class ExcC14NWithComments extends ExcC14NBase {
	public ExcC14NWithComments() {
		super(true);
	}
}
