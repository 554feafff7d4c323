/*
 * Computes an int hash of a byte array with the 31-multiplier polynomial; a null array is rejected
 * with IllegalArgumentException.
 */
package jp.co.lorlalin.security.toolkit.util;

/**
 * This class calculates hash value of the byte array.
 */
public class HashCalculator {
    private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";


    /**
     * Calculates hash value from the byte array of the parameter.
     *
     * @param inBuf The byte array from which hash is to be calculated.
     * @return  A hash code value for this byte array.
     */
    public static int getHashCode(byte[] inBuf) {
        int hashCode;

        if (inBuf == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
        }
        hashCode = 0;
        for (int i = 0; i < inBuf.length; i++) {
            // Bytes are signed and overflow wraps: {1, 2} gives 0*31+1 = 1, then 1*31+2 = 33; {-1}
            // gives -1; an empty array gives 0.
            hashCode = ((31 * hashCode) + inBuf[i]);
        }
        return hashCode;
    }
}
