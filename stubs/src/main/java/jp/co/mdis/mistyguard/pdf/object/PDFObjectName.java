/*
 * Stand-in for the PDF library's name object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF name; its value is kept without the leading slash. */
public class PDFObjectName extends PDFObject {
	private static final long serialVersionUID = 1L;
	private String m_sValue;

	public PDFObjectName(String sValue) {
		setValue(sValue);
	}

	public String getStringValue() {
		return m_sValue;
	}

	public void setValue(String sValue) {
		m_sValue = sValue.startsWith("/") ? sValue.substring(1) : sValue;
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) {
		writeName(pbaos, m_sValue);
	}

	/** Writes /name with delimiters, white space and non-ASCII bytes escaped as #xx. */
	static void writeName(PDFByteArrayOutputStream pbaos, String sName) {
		StringBuilder s = new StringBuilder("/");
		for (byte b : sName.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if (c < 0x21 || c > 0x7E || "()<>[]{}/%#".indexOf(c) >= 0) {
				s.append('#').append(String.format("%02X", c));
			} else {
				s.append((char) c);
			}
		}
		pbaos.writeString(s.toString());
	}
}
