/*
 * Exclusive canonicalization that passes false as the comment flag, leaving comments out.
 */
package jp.co.lorlalin.xml.utils.c14n;

public class ExcC14NOmitComments extends ExcC14NBase {
	public ExcC14NOmitComments() {
		super(false);
	}
}
