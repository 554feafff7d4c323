/*
 * Prints or returns a version label taken from a revision keyword string, dropping its leading
 * keyword and separator characters.
 */
package jp.co.lorlalin.security.toolkit;

import java.util.StringTokenizer;

/**
* Revision Keeper.
* Utility for version description.
*/
public class Version {
	private static String version_ = "$Name: V3_00_150219 $";
	
	@Override
	public String toString() {
		StringTokenizer st = new StringTokenizer(version_, " $:\t");
		if (!st.hasMoreElements()) return version_;
		st.nextToken();
		if (!st.hasMoreElements()) return version_;
		// Overwrites the static field, so a later call finds one token and returns it unchanged.
		version_ = st.nextToken();
		return version_;
	}

	public static void main(String[] args) {
		Version id = new Version();
		System.out.println(id.toString());
	}
}
