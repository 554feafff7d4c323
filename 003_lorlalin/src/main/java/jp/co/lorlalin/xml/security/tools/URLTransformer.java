/*
 * Turns a path or URL string into a URL string. Platform separators become '/'. A file: prefix is
 * added unless the string already starts with http:, ftp: or file:. Each UTF-8 byte that is a
 * control character, DEL, non-ASCII or one of the listed symbols is written as %XX, using tables
 * that are filled once at class load.
 */
package jp.co.lorlalin.xml.security.tools;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * class for transforming URL String
 */

class URLTransformer {

	/**
	 * Indexed by ASCII code 0..127: true marks a character to encode, and
	 * transformed1/transformed2 hold its high and low hex digit, e.g. '#' (35) gives '2','3'.
	 */
	private static boolean[] transform = new boolean[128];
	private static char[] transformed1 = new char[128];
	private static char[] transformed2 = new char[128];
	private static char[] hexCode = {
		'0', '1', '2', '3', 
		'4', '5', '6', '7', 
		'8', '9', 'A', 'B', 
		'C', 'D', 'E', 'F'
	};

	static {
		char[] symbolGroup = {
			' ', '<', '>', '#', '%', '"', 
			'{', '}', '|', '\\', '^', '~', 
			'[', ']', '`'
		};
		int length = symbolGroup.length;

		for (int i=0; i<=31; i++) {
			transform[i] = true;
			transformed1[i] = hexCode[i>>4];
			transformed2[i] = hexCode[i&15];
		}
		transform[127] = true;
		transformed1[127] = '7';
		transformed2[127] = 'F';

		for (int i=0; i<length; i++) {
			char c = symbolGroup[i];
			transform[c] = true;
			transformed1[c] = hexCode[c>>4];
			transformed2[c] = hexCode[c&15];
		}
	
	}

	private URLTransformer() {}

	static String URLTransform(String path) {
		URLTransformer u = new URLTransformer();
		return u.transform(path);
	}

	private String transform(String path) {
		try {
			if (path != null) {
				StringBuffer stringBuff = new StringBuffer(path.length()*3);

				path = path.replace(File.separatorChar, '/');

				if (path.startsWith("http:") == false && path.startsWith("ftp:") == false && path.startsWith("file:") == false) {
					if (path.indexOf(':') != -1) {
						if (path.charAt(0) == '/')
							stringBuff.append("file://");
						else
							stringBuff.append("file:///");
					}
					else
						stringBuff.append("file:");
				}

				byte[] bytes = path.getBytes("UTF-8");
				for (int i=0; i<bytes.length; i++) {
					byte b = bytes[i];

					// Non-ASCII UTF-8 bytes are negative in Java, and adding 256 maps them to
					// 128..255, so 'é' (C3 A9) becomes %C3%A9. This test must come first because a
					// negative b cannot index transform.
					if (b < 0) {
						int index = b + 256;
						stringBuff.append('%');
						stringBuff.append(hexCode[index>>4]);
						stringBuff.append(hexCode[index&15]);
					}
					else if (transform[b]) {
						stringBuff.append('%');
						stringBuff.append(transformed1[b]);
						stringBuff.append(transformed2[b]);
					}
					else {
						stringBuff.append((char)b);
					}
				}

				return stringBuff.toString();
			}
			else
				return null;
		} catch (UnsupportedEncodingException e) {}

		return null;
	}

}
