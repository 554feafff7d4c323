/*
 * Stand-in for the PDF library's boolean object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF boolean. */
public class PDFObjectBoolean extends PDFObject {
	private static final long serialVersionUID = 1L;
	private boolean m_fValue;

	public PDFObjectBoolean(boolean fValue) {
		m_fValue = fValue;
	}

	public boolean getValue() {
		return m_fValue;
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) {
		pbaos.writeString(m_fValue ? "true" : "false");
	}
}
