/*
 * Reports the distribution's version by pulling the value field out of a keyword-expanded tag
 * string, and prints it when run as a command.
 */
package jp.co.lorlalin.security.toolkit;

import java.util.StringTokenizer;

/**
 * The Version Identifier for this Distribution.
 */
public class Version {
    /**
     * Version tag.
     */
    private static String version_ = "$Name: V4_01_101028 $";

    /**
     * Retrieve this version.
     */
    public String toString() {

        StringTokenizer st = new StringTokenizer(version_, " $:\t");
        if (!st.hasMoreElements()) {
            return version_;
        }

        st.nextToken(); // Name

        if (!st.hasMoreElements()) {
            return version_;
        }

        // The stripped value is stored back into the static field, so later calls see one token,
        // skip it, and return the stored value unchanged.
        version_ = st.nextToken(); // version
        return version_;
    }

    /**
     * Command Utility to identify the version of this distribution.
     */
    public static void main(String[] args) {
        Version id = new Version();
        System.out.println(id.toString());
    }

}
