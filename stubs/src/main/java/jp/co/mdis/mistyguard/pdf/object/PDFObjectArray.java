/*
 * Stand-in for the PDF library's array object (jp.co.mdis.mistyguard.pdf.object).
 */
package jp.co.mdis.mistyguard.pdf.object;

import java.util.ArrayList;

import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** A PDF array, written "[a b c]". */
public class PDFObjectArray extends PDFObject {
	private static final long serialVersionUID = 1L;
	private final ArrayList<PDFObject> m_vElements = new ArrayList<PDFObject>();

	public PDFObjectArray() throws PDFPaserException {
	}

	public void add(PDFObject oValue) {
		m_vElements.add(oValue);
	}

	/** The element as stored (a reference stays a reference). */
	public PDFObject get(int nIndex) {
		return m_vElements.get(nIndex);
	}

	public void set(int nIndex, PDFObject oValue) {
		m_vElements.set(nIndex, oValue);
	}

	public int size() {
		return m_vElements.size();
	}

	/** The element with references resolved. */
	public PDFObject getObject(int nIndex) throws PDFPaserException {
		if (nIndex < 0 || nIndex >= m_vElements.size()) {
			throw new PDFPaserException("array index out of range: " + nIndex);
		}
		return m_vElements.get(nIndex).resolve();
	}

	/** All elements with references resolved. */
	public PDFObject[] getObjects() throws PDFPaserException {
		PDFObject[] o = new PDFObject[size()];
		for (int i = 0; i < o.length; i++) {
			o[i] = getObject(i);
		}
		return o;
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, java.io.IOException {
		pbaos.write('[');
		for (int i = 0; i < m_vElements.size(); i++) {
			if (i > 0) {
				pbaos.write(' ');
			}
			m_vElements.get(i).write(pbaos);
		}
		pbaos.write(']');
	}
}
