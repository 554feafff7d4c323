/*
 * Stand-in for the PDF library's byte array helpers (jp.co.mdis.mistyguard.pdf.util).
 */
package jp.co.mdis.mistyguard.pdf.util;

/** Search and in-place overwrite on byte arrays. */
public final class ByteArrayUtil {

	private ByteArrayUtil() {
	}

	/** Index of the first occurrence of bKeyword in bSource at or after nOffset, or -1. */
	public static int indexOfByteArray(byte[] bSource, byte[] bKeyword, int nOffset) {
		outer:
		for (int i = Math.max(nOffset, 0); i <= bSource.length - bKeyword.length; i++) {
			for (int j = 0; j < bKeyword.length; j++) {
				if (bSource[i + j] != bKeyword[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Copies bSrc into bDest starting at nOffset. */
	public static void writeFrom(byte[] bDest, byte[] bSrc, int nOffset) {
		System.arraycopy(bSrc, 0, bDest, nOffset, bSrc.length);
	}
}
