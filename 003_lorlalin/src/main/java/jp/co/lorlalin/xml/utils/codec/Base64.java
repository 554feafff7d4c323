/*
 * Base64 text of the XML signature elements. Encoding writes one line without breaks; decoding
 * drops any whitespace (line breaks and indentation from pretty-printed documents) first.
 */
package jp.co.lorlalin.xml.utils.codec;

public class Base64 {

	private Base64() {
	}

	/**
	 * Returns the Base64 text of the bytes.
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text, ignoring whitespace in it.
	 * 
	 * @throws IllegalArgumentException
	 *             when the text is not Base64
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
	}
}
