/*
 * Stand-in for the PDF library's output buffer (jp.co.mdis.mistyguard.pdf.util): the bytes that
 * PDF objects write themselves into.
 */
package jp.co.mdis.mistyguard.pdf.util;

import java.io.ByteArrayOutputStream;

/** Byte buffer that PDF objects serialize into. */
public class PDFByteArrayOutputStream extends ByteArrayOutputStream {

	/** Appends the ISO-8859-1 bytes of a string. */
	public void writeString(String s) {
		byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		write(b, 0, b.length);
	}
}
