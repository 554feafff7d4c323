/*
 * Stand-in for the PDF library's hex string codec (jp.co.mdis.mistyguard.pdf.util).
 */
package jp.co.mdis.mistyguard.pdf.util;

/** Upper-case hex encoding as used by PDF hex strings. */
public final class PDFHexEncoder {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private PDFHexEncoder() {
	}

	public static String encode(byte[] b) {
		StringBuilder s = new StringBuilder(b.length * 2);
		for (byte x : b) {
			s.append(HEX[(x >> 4) & 0xF]).append(HEX[x & 0xF]);
		}
		return s.toString();
	}

	/** Decodes hex digits, skipping white space; an odd last digit counts as followed by 0. */
	public static byte[] decode(String s) {
		String t = s.replaceAll("\\s", "");
		if (t.length() % 2 == 1) {
			t = t + "0";
		}
		byte[] b = new byte[t.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(t.charAt(2 * i), 16);
			int lo = Character.digit(t.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new NumberFormatException("not a hex digit in: " + s);
			}
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
