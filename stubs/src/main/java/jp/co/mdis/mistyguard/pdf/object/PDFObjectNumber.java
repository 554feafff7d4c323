/*
 * Stand-in for the PDF library's number object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import java.math.BigDecimal;

import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF integer or real number. */
public class PDFObjectNumber extends PDFObject {
	private static final long serialVersionUID = 1L;
	private BigDecimal m_oValue;

	public PDFObjectNumber(int nValue) {
		m_oValue = BigDecimal.valueOf(nValue);
	}

	public PDFObjectNumber(long nValue) {
		m_oValue = BigDecimal.valueOf(nValue);
	}

	public PDFObjectNumber(BigDecimal oValue) {
		m_oValue = oValue;
	}

	/** The value as int; a real or a value out of int range is an error. */
	public int getIntValue() throws PDFPaserException {
		try {
			return m_oValue.intValueExact();
		} catch (ArithmeticException e) {
			throw new PDFPaserException("not an int: " + m_oValue, e);
		}
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) {
		BigDecimal v = m_oValue.scale() <= 0 ? m_oValue : m_oValue.stripTrailingZeros();
		pbaos.writeString(v.scale() < 0 ? v.setScale(0).toPlainString() : v.toPlainString());
	}
}
