/*
 * Stand-in for the outside Base64 codec jp.co.melco.security.toolslib.Base64: only the member the
 * project calls, over java.util.Base64.
 */
package jp.co.melco.security.toolslib;

/** Base64 encoder (RFC 4648 alphabet, padded, no line breaks). */
public class Base64 {

	/**
	 * @param bData bytes to encode
	 * @return the Base64 text on one line
	 */
	public String encode(byte[] bData) {
		return java.util.Base64.getEncoder().encodeToString(bData);
	}
}
