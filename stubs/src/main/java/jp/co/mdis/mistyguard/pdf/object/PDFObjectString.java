/*
 * Stand-in for the PDF library's string object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.mdis.mistyguard.pdf.util.PDFHexEncoder;

/** A PDF string, written literal "(...)" (type 1) or hex "<...>" (type 2). */
public class PDFObjectString extends PDFObject {
	private static final long serialVersionUID = 1L;
	/** Literal string type. */
	public static final int TYPE_LITERAL = 1;
	/** Hex string type. */
	public static final int TYPE_HEX = 2;
	private byte[] m_bValue = new byte[0];
	private int m_nType = TYPE_LITERAL;

	public PDFObjectString() throws PDFPaserException {
	}

	public void setStringType(int nType) throws PDFPaserException {
		if (nType != TYPE_LITERAL && nType != TYPE_HEX) {
			throw new PDFPaserException("unknown string type " + nType);
		}
		m_nType = nType;
	}

	/** Sets the value; the array is kept, not copied. */
	public void setValue(byte[] bValue) throws PDFPaserException {
		if (bValue == null) {
			throw new PDFPaserException("string value is null");
		}
		m_bValue = bValue;
	}

	/** The string's bytes themselves (not a copy): writing into them changes the string. */
	public byte[] getInnerBytes() {
		return m_bValue;
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) {
		if (m_nType == TYPE_HEX) {
			pbaos.writeString("<" + PDFHexEncoder.encode(m_bValue) + ">");
			return;
		}
		pbaos.write('(');
		for (byte b : m_bValue) {
			int c = b & 0xFF;
			if (c == '(' || c == ')' || c == '\\') {
				pbaos.write('\\');
				pbaos.write(c);
			} else if (c < 0x20) {
				pbaos.writeString(String.format("\\%03o", c));
			} else {
				pbaos.write(c);
			}
		}
		pbaos.write(')');
	}
}
